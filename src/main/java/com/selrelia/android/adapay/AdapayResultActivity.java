/*
 * Receives the result of a launched payment screen and forwards it to PaymentLauncher. The
 * "pay_result" extra picks the outcome: "success" calls PaymentLauncher.launch with this activity
 * instead of reporting a result. Any other value, an empty value or missing extras is reported as
 * a failure or a cancellation through PaymentLauncher.notifyResult.
 */
package com.selrelia.android.adapay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrelia.android.adapay.bean.ResponseCode;

import unnamed.PaymentLauncher;

/**
 * 支付后的页面返回调用 PaymentLauncher#notifyResult 通知开发者返回的支付结果
 */
public class AdapayResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data != null && data.getExtras() != null) {
            String payResult = data.getExtras().getString("pay_result");
            if (TextUtils.isEmpty(payResult)) { // 支付结果为空
                PaymentLauncher.notifyResult(ResponseCode.FAILED, getString(R.string.empty_pay_result));
                return;
            }
            // These defaults serve every branch except cancel, which replaces both; "fail" reports
            // them unchanged, with an empty message.
            String code = ResponseCode.FAILED;
            String msg = "";
            switch (payResult){
                case "success":
                    PaymentLauncher.launch(this);
                    break;
                case "fail":  // 支付失败
                    PaymentLauncher.notifyResult(code, msg);
                    break;
                case "cancel":
                    msg = getString(R.string.payment_cancelled);
                    code = ResponseCode.CANCEL;
                    PaymentLauncher.notifyResult(code, msg);
                    break;
                // Unrecognised values are reported as failed with the empty-result message.
                default:
                    msg = getString(R.string.empty_pay_result);
                    PaymentLauncher.notifyResult(code, msg);
            }
        } else {
            PaymentLauncher.notifyResult(ResponseCode.FAILED, getString(R.string.empty_pay_result));
        }
    }
}
