/*
 * Holds one HttpCallbackListener in a static field shared within this package.
 */
package com.soldetix.init.utils;

public class HttpDelegate {

    static HttpCallbackListener listener;

}
