/*
 * Holds one payment outcome as strings: result code, message, payment id, order number and amount.
 * Only the code has a getter, so the tests read the other fields by reflection.
 */
package com.selrelia.android.adapay.bean;

/**
 * 支付结果，经 PayCallback 交给调用方。
 */
public class PayResult {
    private String resultCode;
    private String resultMsg;
    private String id;
    private String orderNo;
    private String amount;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
