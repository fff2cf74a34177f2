package com.soldetix.init.utils;

import com.soldetix.init.bean.LoginInfoBean;

/**
 * 回调函数接口
 */

public interface LoginCallbackListener {
    /**
     * 回调函数
     *
     * @param loginInfoBean
     */
    void callback(LoginInfoBean loginInfoBean);
}
