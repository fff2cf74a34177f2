/*
 * Callback that receives the outcome of an HTTP request as an HttpBean.
 */
package com.soldetix.init.utils;

import com.soldetix.init.bean.HttpBean;

public interface HttpCallbackListener {
    void callback(HttpBean httpBean);
}
