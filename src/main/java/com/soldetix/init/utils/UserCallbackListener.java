/*
 * Single-method callback that hands a UserInfoBean to its caller.
 */
package com.soldetix.init.utils;

import com.soldetix.init.bean.UserInfoBean;

public interface UserCallbackListener {
    public void callback(UserInfoBean userInfoBean);
}
