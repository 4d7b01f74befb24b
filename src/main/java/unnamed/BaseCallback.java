/*
 * Turns an OkHttp response into one of three callbacks, delivered through an Android Handler, so
 * that replies from HttpRequest's network thread reach the subclass on the Handler's looper
 * thread. handleResponse takes the bean class from the subclass's type argument, parses the body
 * with fastjson and posts a coded message. CallbackHandler then turns the code into onSuccess,
 * onNetworkError or onFailure.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.selrelia.android.adapay.bean.responsebean.BaseRespBean;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class BaseCallback<T extends BaseRespBean> implements ResultCallback<T> {
    /**
     * The Handler is created on the thread that constructs the callback, so that thread needs a
     * Looper and receives every callback.
     */
    private Handler handler = new CallbackHandler(this);

    protected BaseCallback() {
    }

    void handleResponse(Response response) {
        Type genType = getClass().getGenericSuperclass();
        if (genType == null) {
            postMessage(2, "数据解析错误");
            return;
        }
        // The subclass must extend BaseCallback directly with a concrete type argument, as the
        // anonymous BaseCallback<PayResultRespBean> in PaymentQueryPoller does; otherwise this
        // cast fails.
        Class<T> tClass = (Class) ((ParameterizedType) genType).getActualTypeArguments()[0];
        BaseRespBean respBean;
        try {
            if (response.body() == null) {
                postError("返回数据为空");
                return;
            }
            // string() reads the whole body, so the body can be consumed only once.
            respBean = JSON.parseObject(response.body().string(), tClass);
        } catch (Exception e) {
            e.printStackTrace();
            postError("数据解析错误");
            return;
        }
        if (respBean == null) {
            postError("返回内容为空");
            return;
        }
        int statusCode = response.code();
        // Only HTTP 200 counts as success; any other status still hands the parsed bean to
        // onFailure.
        if (statusCode == 200) {
            postMessage(0, respBean);
        } else {
            postMessage(2, respBean);
        }
    }

    void postError(String msg) {
        postMessage(1, msg);
    }

    // what: 0 = success bean, 1 = error message, 2 = failure bean
    private void postMessage(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        this.handler.sendMessage(message);
    }

    static class CallbackHandler<T extends BaseRespBean> extends Handler {
        /**
         * The reference is weak so a pending message does not keep the callback alive; if the
         * callback has been collected by the time the message is handled, the message is dropped.
         */
        private WeakReference<BaseCallback<T>> weakOwner;

        private CallbackHandler(BaseCallback<T> owner) {
            this.weakOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseCallback owner = this.weakOwner.get();
            if (owner != null) {
                if (msg.what == 0) {
                    owner.onSuccess((BaseRespBean) msg.obj);
                } else if (msg.what == 1) {
                    owner.onNetworkError((String) msg.obj);
                } else if (msg.what != 2) {
                    owner.onNetworkError("网络错误，请稍后再试");
                } else {
                    owner.onFailure((BaseRespBean) msg.obj);
                }
            }
        }
    }
}
