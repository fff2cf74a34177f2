/*
 * Writes to the Android log under one fixed tag: showLog and LOGD at debug level, logI at info,
 * LOGE at error.
 */
package com.pelvero;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "GYGame";

	public static void showLog(String msg) {
		Log.d(TAG, msg);
	}

	public static void logI(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * String.format builds the message, so a format that doesn't fit its arguments throws instead
	 * of logging.
	 */
	public static void LOGD(String format, Object... args) {
		Log.d(TAG, String.format(format, args));
	}

	public static void LOGE(String format, Object... args) {
		Log.e(TAG, String.format(format, args));
	}
}
