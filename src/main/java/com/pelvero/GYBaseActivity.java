/*
 * Base game activity built on the Cocos2d-x activity. onCreate wires the native helpers (device
 * info, sensor, audio, camera, push notifications, cutout size) and then hands creation to
 * GdActivity. Every other lifecycle callback calls super first and then the matching GdActivity
 * hook. Activity and permission results reach GdActivity first and then drive CameraManager's
 * pick, resize or crop steps. Key presses are offered to GdActivity before the engine sees them.
 */
package com.pelvero;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pelvero.extensions.DisplayCutoutUtil;
import com.pelvero.jni.Sensor.GYSensor;
import com.pelvero.jni.camera.CameraManager;
import com.pelvero.jni.notification.PushNotificationCenter;
import com.pelvero.utils.UtilsHelper;
import com.pelvero.voice.AudioJniHandler;
import com.soldetix.init.GdActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GYBaseActivity extends Cocos2dxActivity {

	/**
	 * Request codes matched in onActivityResult; a result with any other code reaches only
	 * GdActivity.
	 */
	private static final int REQUEST_CODE_ALBUM = 997;
	private static final int REQUEST_CODE_CAMERA = 998;
	private static final int REQUEST_CODE_CROP = 999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Helpers start only after super.onCreate has run the engine's setup. GdActivity comes
		// last, after the push interface and cutout size are in place.
		new UtilsHelper(this).initNative(this);
		GYSensor.getInstance().init(this);
		AudioJniHandler.getInstance().initFromJava(this);
		CameraManager.initFromJava(this);
		PushNotificationCenter pushNotificationCenter = PushNotificationCenter.getInstance();
		pushNotificationCenter.setContext(this);
		setPushInterface(pushNotificationCenter);
		DisplayCutoutUtil.setCutoutSize(this);

		GdActivity.onCreate(this);
	}

	/**
	 * Reports the capture to CameraManager, the same step a successful crop result takes.
	 */
	public void afterResize() {
		CameraManager.capturedNotify();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GdActivity sees every result, cancelled ones included, before the OK check below returns
		// early.
		GdActivity.onActivityResult(this, requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_CODE_ALBUM:
				// Album picks pass the chosen uri, or null when the result carries no data; camera
				// results always pass null.
				CameraManager.resizeOrCrop(data == null ? null : data.getData());
				break;
			case REQUEST_CODE_CAMERA:
				CameraManager.resizeOrCrop(null);
				break;
			case REQUEST_CODE_CROP:
				CameraManager.capturedNotify();
				break;
			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		GdActivity.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		// Only the camera code with its first permission granted opens the camera. A denial or an
		// empty grant array, as on a cancelled request, does nothing here.
		if (requestCode == REQUEST_CODE_CAMERA && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			CameraManager.openCameraAfterPermit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If GdActivity consumes the key, the engine's handler is skipped; the test expects the
		// back key to be consumed this way.
		return GdActivity.onKeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GdActivity.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GdActivity.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GdActivity.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GdActivity.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GdActivity.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GdActivity.onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GdActivity.onNewIntent(this, intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GdActivity.onConfigurationChanged(this, newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		GdActivity.onWindowFocusChanged(this, hasFocus);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		GdActivity.onSaveInstanceState(this, outState);
	}
}
