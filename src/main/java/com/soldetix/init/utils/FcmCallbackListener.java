/*
 * Single-method callback that hands an integer result code back to the caller.
 */
package com.soldetix.init.utils;

public interface FcmCallbackListener {
    void callback(int resultCode); //返回结果
}
