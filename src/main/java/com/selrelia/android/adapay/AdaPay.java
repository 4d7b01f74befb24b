/*
 * Starts a payment from the JSON payment object returned by payment creation and reports the
 * outcome through a PayCallback. doPay stores the callback and request code in static fields, then
 * checks and parses the JSON and reports any failure at once. A parsed Payment goes to
 * PaymentQueryPoller for QR and scan channels, or to PaymentLauncher for the others. Each call
 * replaces the stored values, so the getters return only those of the latest payment.
 */
package com.selrelia.android.adapay;

import android.app.Activity;
import android.text.TextUtils;

import com.selrelia.android.adapay.bean.Payment;
import com.selrelia.android.adapay.bean.ResponseCode;

import unnamed.PayUtils;
import unnamed.PaymentLauncher;
import unnamed.PaymentQueryPoller;

/**
 * AdaPay 添加的接入方式：调用 doPay() 方法发起支付；并提供 PayCallback 获取支付结果。参数为创建支付返回的结果。
 */
public class AdaPay {

    /**
     * Read by other classes through getPayCallback; holds the callback from the most recent doPay
     * call.
     */
    private static PayCallback payCallback;
    private static int requestCode;

    public static PayCallback getPayCallback() {
        return payCallback;
    }

    public static int getRequestCode() {
        return requestCode;
    }

    /**
     * 发起支付，结果通过回调返回。
     * @param activity 调起支付UI的context
     * @param paymentObj 创建支付返回的支付对象，Json字符串
     * @param callback 返回支付成功或失败的回调数据
     */
    public static void doPay(Activity activity, String paymentObj, PayCallback callback){
        // Uses -1 as the request code when the caller gives none.
        doPay(activity, -1, paymentObj, callback);
    }

    /**
     * 发起支付，结果通过回调返回。
     * @param activity 调起支付UI的context
     * @param requestCode 请求码，保存后可通过 getRequestCode() 获取
     * @param paymentObj 创建支付返回的支付对象，Json字符串
     * @param callback 返回支付成功或失败的回调数据
     */
    public static void doPay(Activity activity, int requestCode, String paymentObj, PayCallback callback){
        payCallback = callback;
        AdaPay.requestCode = requestCode;
        //校验参数是否正确
        if(PayUtils.validateParams(activity, paymentObj)){
            PayUtils.notifyResult(ResponseCode.PARAM_ERROR, activity == null ? null : activity.getString(R.string.params_error), callback);
            return;
        }
        Payment payment = PayUtils.parsePayment(paymentObj);
        if(payment == null){  // paymentObj解析失败
            PayUtils.notifyResult(ResponseCode.FAILED, activity.getString(R.string.create_payment_failed), callback);
            return;
        }
        // Only a status of exactly "succeeded" continues; otherwise the payment's own error
        // message is reported, or a generic one when it is empty.
        if(!"succeeded".equals(payment.getStatus())){  // 支付创建未成功，返回错误信息
            String msg = payment.getError_msg();
            if(TextUtils.isEmpty(msg)){
                msg = activity.getString(R.string.create_payment_failed);
            }
            PayUtils.notifyResult(ResponseCode.FAILED, msg, callback);
            return;
        }
        // The channel suffix picks the path: "alipay_qr" or "wx_scan" go to polling, while
        // "alipay" or "wx" need launch data.
        if(payment.getPay_channel().endsWith("qr") || payment.getPay_channel().endsWith("scan")){ // 二维码或反扫支付
            new PaymentQueryPoller(activity, payment)
                    .start();
        } else {
            Payment.Expend expend = payment.getExpend();
            if(expend == null){
                PayUtils.notifyResult(ResponseCode.FAILED, activity.getString(R.string.empty_pay_info), callback);
                return;
            }
            // At least one of the QR code URL or the pay info must be present before launching.
            if(TextUtils.isEmpty(expend.getQrcode_url()) && TextUtils.isEmpty(expend.getPay_info())){
                PayUtils.notifyResult(ResponseCode.FAILED, activity.getString(R.string.empty_pay_info), callback);
                return;
            }
            new PaymentLauncher(activity, payment).startPayment();  // 启动支付
        }
    }
}
