// Stands in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity: the activity that hosts the engine's GL view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	private static Cocos2dxGLSurfaceView sGLView;
	private Cocos2dxPushInterface mPushInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.sMainAcvityPath = getClass().getName();
		sGLView = new Cocos2dxGLSurfaceView(this);
		setContentView(sGLView);
	}

	public static Cocos2dxGLSurfaceView getGLView() {
		return sGLView;
	}

	/**
	 * The engine runs this runnable on its GL thread, but here the stub view only holds it until
	 * pollEvent hands it out.
	 */
	public void runOnGLThread(Runnable runnable) {
		sGLView.queueEvent(runnable);
	}

	public void setPushInterface(Cocos2dxPushInterface pushInterface) {
		mPushInterface = pushInterface;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPushInterface != null) {
			mPushInterface.switchToBackstage();
		}
	}
}
