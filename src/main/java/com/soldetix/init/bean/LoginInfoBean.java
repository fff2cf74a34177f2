/*
 * Pairs an int status with a JSON data object; data stays null until set.
 */
package com.soldetix.init.bean;

import org.json.JSONObject;

public class LoginInfoBean {
    private int status;
    private JSONObject data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
