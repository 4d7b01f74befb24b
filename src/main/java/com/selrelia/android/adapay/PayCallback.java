package com.selrelia.android.adapay;

import com.selrelia.android.adapay.bean.PayResult;

/**
 * 用来接收支付API的支付结果。
 */
public interface PayCallback {
    /**
     * 响应支付后的回调
     */
    void onPayment(PayResult result);
}
