/*
 * Holds a response code, message and return data. The strings start empty rather than null and the
 * code starts at 0.
 */
package com.soldetix.init.bean;

public class HttpBean {
    private int code;
    private String msg = "";
    private String returnData = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getReturnData() {
        return returnData;
    }

    public void setReturnData(String returnData) {
        this.returnData = returnData;
    }
}
