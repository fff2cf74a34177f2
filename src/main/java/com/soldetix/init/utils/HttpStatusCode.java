/*
 * Result codes that HttpHelper puts in Message.what and HttpBean.
 */
package com.soldetix.init.utils;

/**
 * http请求状态码值
 */

public class HttpStatusCode {
    public static final int SUCCESS=0;
    public static final int FAILURE=1;
    public static final int OTHER=2;
}
