/*
 * Holds the status and error_msg keys that every reply carries, as public fields with getters;
 * PayResultRespBean reuses both unchanged.
 */
package com.selrelia.android.adapay.bean.responsebean;

/**
 * 接口返回的公共字段，由 fastjson 按字段名填充。
 */
public class BaseRespBean {
    public String status;
    public String error_msg;

    public String getStatus() {
        return status;
    }

    public String getError_msg() {
        return error_msg;
    }
}
