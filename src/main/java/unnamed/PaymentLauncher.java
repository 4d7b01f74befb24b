/*
 * Starts a payment in the channel named by the Payment and reports outcomes through the pay
 * callback from AdaPay.getPayCallback(). The constructor stores the Payment and the callback in
 * static fields, so the static launch and notifyResult act on the Payment and callback of the most
 * recently constructed launcher. The ALIPAY path opens a URL with a VIEW intent and then starts a
 * PaymentQueryPoller to learn the final status.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selrelia.android.adapay.AdaPay;
import com.selrelia.android.adapay.PayCallback;
import com.selrelia.android.adapay.R;
import com.selrelia.android.adapay.bean.PayResult;
import com.selrelia.android.adapay.bean.PayType;
import com.selrelia.android.adapay.bean.Payment;
import com.selrelia.android.adapay.bean.ResponseCode;
import com.unionpay.UPPayAssistEx;

public class PaymentLauncher {
    /**
     * Static, and overwritten by every new PaymentLauncher.
     */
    private static PayCallback callback;
    private static Payment payment;
    private Activity activity;

    public PaymentLauncher(Activity activity, Payment paymentBean) {
        this.activity = activity;
        payment = paymentBean;
        callback = AdaPay.getPayCallback();
    }

    public void startPayment() {
        if (payment == null) {
            // A null payment is reported as FAILED; with no payment, notifyResult adds no id,
            // order number or amount.
            notifyResult(ResponseCode.FAILED, this.activity.getString(R.string.empty_pay_info));
            return;
        }
        // An unrecognized channel starts nothing and reports nothing.
        switch (payment.getPay_channel()) {
            case PayType.ALIPAY:
                startAlipay();
                break;
            case PayType.WX:
                startWechat();
                break;
            case PayType.UNION:
                startUnionPay();
                break;
        }
    }

    private void startAlipay() {
        String payInfo = payment.getExpend().getPay_info();
        if (TextUtils.isEmpty(payInfo)) {
            notifyResult(ResponseCode.FAILED, this.activity.getString(R.string.empty_pay_info));
            return;
        }
        // A prod_mode of exactly "false" appends payment_id, pay_channel and a return scheme to
        // pay_info as query parameters. Any other value, null included, puts pay_info unencoded
        // into the app-launch URL.
        String url = "false".equals(payment.getProd_mode()) ? payInfo + "?payment_id=" + payment.getId() + "&pay_channel=" + payment.getPay_channel() + "&scheme=adapay://demo" : "alipays://platformapi/startapp?saId=10000007&qrcode=" + payInfo;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        this.activity.startActivity(intent);
        // Polling starts as soon as the intent is sent, whatever the opened app then does.
        launch(this.activity);
    }

    private void startWechat() {
    }

    private void startUnionPay() {
        // No poller is started here; the public static launch starts one separately.
        UPPayAssistEx.startPay(this.activity, null, null, payment.getExpend().getPay_info(), "00");
    }

    public static void launch(Activity activity) {
        new PaymentQueryPoller(activity, payment).start();
    }

    public static void notifyResult(String resultCode, String resultMsg) {
        if (callback != null) {
            PayResult returnInfo = new PayResult();
            returnInfo.setResultCode(resultCode);
            returnInfo.setResultMsg(resultMsg);
            if (payment != null) {
                returnInfo.setId(payment.getId());
                returnInfo.setOrderNo(payment.getOrder_no());
                returnInfo.setAmount(payment.getPay_amt());
            }
            callback.onPayment(returnInfo);
        }
    }
}
