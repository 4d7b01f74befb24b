/*
 * Four-digit string codes passed to the result callback; compare them as strings with equals,
 * since the leading zeros are part of each value.
 */
package com.selrelia.android.adapay.bean;

/**
 * 返回的错误码
 */
public class ResponseCode {
    public static final String PARAM_ERROR = "0020"; // 参数异常
    public static final String SUCCESS = "0000";  // 表示支付成功
    public static final String FAILED = "0001";  // 表示支付失败
    public static final String PENDING = "0002"; // 表示支付中
    public static final String NETWORK_ERROR = "0031";  // 表示接口异常
    public static final String PAYMENT_ERROR = "0032";  // 表示支付异常
    public static final String CANCEL = "0013";  // 表示支付取消
}
