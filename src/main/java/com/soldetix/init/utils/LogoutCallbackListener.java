/*
 * Listener interface whose single callback takes no arguments and returns nothing.
 */
package com.soldetix.init.utils;

public interface LogoutCallbackListener {
    void callback();
}
