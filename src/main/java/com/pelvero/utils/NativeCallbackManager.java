/*
 * Lazily created singleton that forwards an action and a JSON string to native code. The native
 * call is queued on the Cocos2d-x GL view, so it runs on the GL thread, not the caller's.
 */
package com.pelvero.utils;

import com.pelvero.usersystem.UserSystemConfig;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NativeCallbackManager {

	private static NativeCallbackManager sInstance;

	public static NativeCallbackManager getInstance() {
		if (sInstance == null) {
			sInstance = new NativeCallbackManager();
		}
		return sInstance;
	}

	public void nativeCallback(final UserSystemConfig.USAction action, final String json) {
		Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				// The ordinal is sent, so native code depends on the enum's order; kActionSensor
				// is 0.
				nativeCallbackNotify(action.ordinal(), json);
			}
		});
	}

	public static native void nativeCallbackNotify(int action, String json);
}
