/*
 * Callback for async work: success text, failure text, or a cancel.
 */
package com.soldetix.init.utils;

public interface CallbackListener {

    void onSuccess(String message);
    void onFaild(String message);
    void onCannel();

}
