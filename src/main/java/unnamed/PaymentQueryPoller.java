/*
 * Polls a payment's query URL on a CountDownTimer until the server reports a final status or time
 * runs out, then reports once to the pay callback. start() sets up the timer, and each tick sends
 * a GET through HttpRequest. The response callbacks and the timer's end both call finishPayment,
 * which the state field guards so only the first outcome is delivered.
 */
package unnamed;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.selrelia.android.adapay.AdaPay;
import com.selrelia.android.adapay.PayCallback;
import com.selrelia.android.adapay.R;
import com.selrelia.android.adapay.bean.PayResult;
import com.selrelia.android.adapay.bean.Payment;
import com.selrelia.android.adapay.bean.ResponseCode;
import com.selrelia.android.adapay.bean.responsebean.PayResultRespBean;

import okhttp3.Call;

public class PaymentQueryPoller implements Actions.Starter {
    private Activity activity;
    private PayCallback callback;
    private Payment payment;
    /**
     * 0 while polling. finishPayment sets 1 on success and 2 on failure or pending, after which
     * further results are ignored.
     */
    private int state;
    /**
     * Only the latest query is kept, so finishing cancels that one call and not earlier ones still
     * in flight.
     */
    private Call call;
    private CountDownTimer timer;

    public PaymentQueryPoller(Activity activity, Payment payment) {
        this.activity = activity;
        this.payment = payment;
        this.callback = AdaPay.getPayCallback();
    }

    @Override
    public void start() {
        this.state = 0;
        String queryUrl = this.payment.getQuery_url();
        if (TextUtils.isEmpty(queryUrl)) {
            finishPayment(ResponseCode.PENDING, this.activity.getString(R.string.processing), 2);
            return;
        }
        // Seconds, with 120 used when the value is outside 1 to 120. For example, 120 gives 120000
        // ms, about 40 queries at one every 3 s.
        int timeoutSeconds = AdaPay.getRequestCode();
        if (timeoutSeconds <= 0 || timeoutSeconds > 120) {
            timeoutSeconds = 120;
        }
        // Polls the query URL every 3 seconds until a final result or timeout.
        this.timer = new CountDownTimer(timeoutSeconds * 1000, 3000) {

            @Override
            public void onTick(long millisUntilFinished) {
                PaymentQueryPoller.this.queryStatus(queryUrl);
            }

            @Override
            public void onFinish() {
                // Reports PENDING only if no final result arrived while polling.
                if (PaymentQueryPoller.this.state == 0) {
                    PaymentQueryPoller.this.finishPayment(ResponseCode.PENDING, PaymentQueryPoller.this.activity.getString(R.string.processing), 2);
                }
            }
        };
        this.timer.start();
    }

    private void finishPayment(String resultCode, String resultMsg, int newState) {
        if (this.state == 0) {
            this.state = newState;
            // Cancelling stops further ticks, and replies that arrive late are dropped by the
            // state check above.
            if (this.call != null && !this.call.isCanceled()) {
                this.call.cancel();
            }
            if (this.timer != null) {
                this.timer.cancel();
            }
            if (this.callback != null) {
                PayResult returnInfo = new PayResult();
                returnInfo.setResultCode(resultCode);
                returnInfo.setResultMsg(resultMsg);
                returnInfo.setId(this.payment.getId());
                returnInfo.setOrderNo(this.payment.getOrder_no());
                returnInfo.setAmount(this.payment.getPay_amt());
                this.callback.onPayment(returnInfo);
            }
        }
    }

    public void queryStatus(String queryUrl) {
        // Each tick builds a new request, client and BaseCallback; the callback's Handler binds to
        // the thread that runs onTick.
        this.call = new HttpRequest.Builder().setUrl(queryUrl).setCallback(new BaseCallback<PayResultRespBean>() {

            @Override
            public void onSuccess(PayResultRespBean respBean) {
                // Any other status on HTTP 200 leaves polling running for the next tick.
                if ("succeeded".equals(respBean.getStatus())) {
                    PaymentQueryPoller.this.finishPayment(ResponseCode.SUCCESS, PaymentQueryPoller.this.activity.getString(R.string.success), 1);
                }
            }

            @Override
            public void onFailure(PayResultRespBean respBean) {
                // A non-200 reply ends polling only when its status is "failed", and the server's
                // error_msg is reported.
                if ("failed".equals(respBean.getStatus())) {
                    PaymentQueryPoller.this.finishPayment(ResponseCode.FAILED, respBean.getError_msg(), 2);
                }
            }

            // Network errors are ignored, and the next tick retries.
            @Override
            public void onNetworkError(String msg) {
            }
        }).build().execute();
    }
}
