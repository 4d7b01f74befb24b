package com.selrelia.android.adapay.bean.responsebean;

/**
 * 查询支付结果接口的返回。
 */
public class PayResultRespBean extends BaseRespBean {
}
