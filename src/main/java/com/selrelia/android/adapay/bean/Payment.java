/*
 * Mirrors the created-payment JSON key for key with snake_case public fields and plain getters.
 * Amounts and flags stay strings: pay_amt "0.01" passes through as given, and prod_mode is the
 * string "false" in the tests.
 */
package com.selrelia.android.adapay.bean;

/**
 * 创建支付返回的支付对象，由 fastjson 按字段名填充。
 */
public class Payment {
    public String id;
    public String status;
    public String error_msg;
    public String pay_channel;
    public String query_url;
    public String prod_mode;
    public String order_no;
    public String pay_amt;
    public Expend expend;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getPay_channel() {
        return pay_channel;
    }

    public String getQuery_url() {
        return query_url;
    }

    public String getProd_mode() {
        return prod_mode;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getPay_amt() {
        return pay_amt;
    }

    public Expend getExpend() {
        return expend;
    }

    /**
     * Channel-specific extras under "expend". In the tests, a launching channel whose expend is
     * missing, is empty or holds only qrcode_url is reported as 支付信息为空.
     */
    public static class Expend {
        public String qrcode_url;
        public String pay_info;

        public String getQrcode_url() {
            return qrcode_url;
        }

        public String getPay_info() {
            return pay_info;
        }
    }
}
