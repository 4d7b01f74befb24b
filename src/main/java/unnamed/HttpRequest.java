/*
 * Builds an asynchronous OkHttp request, enqueues it and routes its outcome through a
 * BaseCallback. The Builder collects the URL and callback, clamps the timeout and gets a new
 * client from HttpClientProvider. execute() issues a GET: doRequest turns the request bean's
 * parameter map into a query string or form body and enqueues it. The OkHttp callback then hands
 * the response, or the IOException message, to the BaseCallback.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.selrelia.android.adapay.bean.requestbean.BaseRequestBean;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {
    private BaseCallback callback;
    private OkHttpClient client;
    private BaseRequestBean requestBean;
    private String url;

    private HttpRequest(Builder builder) {
        this.url = builder.url;
        this.callback = builder.callback;
        this.client = builder.client;
        this.requestBean = builder.requestBean;
    }

    public static class Builder {
        private BaseCallback callback;
        private OkHttpClient client;
        private BaseRequestBean requestBean;
        private int timeout;
        private String url;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setCallback(BaseCallback callback) {
            this.callback = callback;
            return this;
        }

        public HttpRequest build() {
            // Any timeout outside 1 to 60 seconds becomes 30.
            if (this.timeout <= 0 || this.timeout > 60) {
                this.timeout = 30;
            }
            // Each build creates its own client, so requests built here share no client or
            // connection pool.
            this.client = HttpClientProvider.getInstance().createClient(this.timeout);
            return new HttpRequest(this);
        }
    }

    /**
     * Returns null when the callback or URL is missing; otherwise returns the enqueued Call, which
     * callers may cancel.
     */
    public Call execute() {
        return doRequest("GET");
    }

    private Call doRequest(String method) {
        if (this.callback == null) {
            Log.w("adapay_log", "networkCallback can't be null!");
            return null;
        } else if (TextUtils.isEmpty(this.url)) {
            Log.w("adapay_log", "url can not be empty!");
            return null;
        } else {
            // A missing request bean is replaced by a default BaseRequestBean, so buildParamsMap
            // always has a source.
            if (this.requestBean == null) {
                this.requestBean = new BaseRequestBean();
            }
            Map<String, String> params = this.requestBean.buildParamsMap();
            // Any method other than GET is sent as a POST.
            Request request = "GET".equals(method) ? buildGetRequest(params) : buildPostRequest(params);
            Call call = this.client.newCall(request);
            // Both outcomes run on an OkHttp thread and reach the caller only through the
            // callback's Handler.
            call.enqueue(new Callback() {

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.body() == null) {
                        HttpRequest.this.callback.postError("返回信息为空");
                    } else {
                        HttpRequest.this.callback.handleResponse(response);
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    HttpRequest.this.callback.postError(e.getMessage());
                }
            });
            return call;
        }
    }

    private Request buildGetRequest(Map<String, String> params) {
        StringBuilder urlBuilder = new StringBuilder(this.url);
        // The separator is always added and each pair ends with '&'. For example, base URL u with
        // {a=x y} gives u?a=x+y&, and empty params leave a trailing '?'.
        urlBuilder.append("?");
        for (Map.Entry<String, String> p : params.entrySet()) {
            String encodedValue = "";
            try {
                // If encoding fails, the value is sent empty rather than aborting the request.
                encodedValue = URLEncoder.encode(p.getValue(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            urlBuilder.append(p.getKey() + "=" + encodedValue + "&");
        }
        return new Request.Builder().url(urlBuilder.toString()).addHeader("charset", "UTF-8").get().build();
    }

    private Request buildPostRequest(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            // FormBody encodes keys and values itself, so no manual encoding is done here.
            builder.add(p.getKey(), p.getValue());
        }
        return new Request.Builder().url(this.url).addHeader("charset", "UTF-8").post(builder.build()).build();
    }
}
