/*
 * Each nested class is a Robolectric shadow listed in GYActivityTest's @Config and replaces a
 * static method of the named class. The native replacements append a "tag:value" string to the
 * shared calls list, so a test can assert which native calls happened and in what order. The list
 * is static and never cleared here, so each test clears it before acting.
 */
package com.pelvero;

import com.pelvero.jni.camera.CameraManager;
import com.pelvero.jni.notification.PushNotificationCenter;
import com.pelvero.utils.NativeCallbackManager;
import com.pelvero.utils.UtilsHelper;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadows: what the game's native library (not here) receives is recorded; the media store
 * decodes the picture at a uri and leaves a scanned file's uri as it is (Robolectric answers a fixed
 * 100x100 bitmap and has no media provider).
 */
public class NativeHost {

	/**
	 * Entries stay in call order and accumulate across tests until cleared.
	 */
	public static final List<String> calls = new ArrayList<String>();

	/** Runs what the engine stand-in holds for its GL thread, as that thread would. */
	public static List<String> runGLThread() {
		Runnable event;
		// Polls until the queue is empty, so events queued while another runs are executed too,
		// all on the calling thread.
		while ((event = Cocos2dxActivity.getGLView().pollEvent()) != null) {
			event.run();
		}
		// Returns the live list itself, not a copy.
		return calls;
	}

	@Implements(UtilsHelper.class)
	public static class Utils {
		/**
		 * Each setter records its prefix and value, e.g. nativeSetCPUNumber(8) records "cpu:8".
		 */
		@Implementation protected static void nativeSetDeviceModel(String v) { calls.add("model:" + v); }
		@Implementation protected static void nativeSetDeviceID(String v) { calls.add("id:" + v); }
		@Implementation protected static void nativeSetBrand(String v) { calls.add("brand:" + v); }
		@Implementation protected static void nativeSetOSVersion(String v) { calls.add("os:" + v); }
		@Implementation protected static void nativeSetNetworkStatus(int v) { calls.add("net:" + v); }
		@Implementation protected static void nativeSetCPUNumber(int v) { calls.add("cpu:" + v); }
		@Implementation protected static void nativeSetResolution(String v) { calls.add("res:" + v); }
		@Implementation protected static void nativeSetMemSize(String v) { calls.add("mem:" + v); }
	}

	@Implements(CameraManager.class)
	public static class Camera {
		/**
		 * A resized capture at path p records "captured:true:p".
		 */
		@Implementation protected static void nativeCapturedNotify(boolean resized, String path) { calls.add("captured:" + resized + ":" + path); }
	}

	@Implements(NativeCallbackManager.class)
	public static class Callback {
		/**
		 * Records the action's ordinal, e.g. "callback:0:{...}" for kActionSensor.
		 */
		@Implementation protected static void nativeCallbackNotify(int action, String json) { calls.add("callback:" + action + ":" + json); }
	}

	@Implements(PushNotificationCenter.class)
	public static class Push {
		/**
		 * Records a bare "push" with no value.
		 */
		@Implementation protected static void nativePushNotification() { calls.add("push"); }
	}

	@Implements(MediaStore.Images.Media.class)
	public static class Media {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			// Reads the whole stream in 8 KB chunks; BitmapFactory returns null when the bytes
			// aren't a decodable image.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = resolver.openInputStream(uri)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, n);
				}
			}
			return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
		}
	}

	@Implements(MediaStore.class)
	public static class MediaStoreScan {
		/**
		 * Answers a file uri for the scanned file.
		 */
		@Implementation protected static Uri scanFile(ContentResolver resolver, File file) { return Uri.fromFile(file); }
	}
}
