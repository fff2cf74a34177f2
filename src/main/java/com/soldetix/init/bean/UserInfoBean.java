/*
 * Exposes only a uid with no setter, so within this class it stays 0.
 */
package com.soldetix.init.bean;

public class UserInfoBean {
    private int uid;

    public int getUid() {
        return uid;
    }
}
