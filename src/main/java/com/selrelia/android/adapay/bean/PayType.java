/*
 * String constants for the payment channels a Payment can carry. AdaPay.doPay checks the "_qr" and
 * "_scan" suffixes to choose polling over launching.
 */
package com.selrelia.android.adapay.bean;

/**
 * 支付渠道
 */
public class PayType {
    public static final String ALIPAY = "alipay";  // 支付宝支付
    public static final String WX = "wx";  // 微信支付
    public static final String UNION = "union";  // 银联支付
    public static final String ALIPAY_QR = "alipay_qr";  // 支付宝二维码支付
    public static final String WX_QR = "wx_qr";  // 微信二维码支付
    public static final String UNION_QR = "union_qr";  // 银联二维码支付
    public static final String ALIPAY_SCAN = "alipay_scan";  // 支付宝反扫支付
    public static final String WX_SCAN = "wx_scan";  // 微信反扫支付
}
