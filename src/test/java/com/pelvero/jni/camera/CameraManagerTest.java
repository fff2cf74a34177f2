/*
 * Exercises the photo bridge end to end under Robolectric. Each test starts an album or camera
 * request, answers the activity the shadow activity recorded as started for a result, then checks
 * the JPEG written at the target path and the capture result that reaches native code through the
 * GL thread. Request code 997 is the album, 998 the camera and its permission request, and 999 the
 * crop. With a last argument of 1 the album answer leads on to a crop request instead of a resize.
 */
package com.pelvero.jni.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvero.GYActivity;
import com.pelvero.NativeHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.pelvero", shadows = {NativeHost.Utils.class, NativeHost.Camera.class, NativeHost.Callback.class, NativeHost.Push.class, NativeHost.Media.class, NativeHost.MediaStoreScan.class})
public class CameraManagerTest {

	private GYActivity activity;
	private String path;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(GYActivity.class).setup().get();
		path = new File(activity.getCacheDir(), "photo.jpg").getPath();
		// Deletes any leftover output so a true report cannot come from an earlier test's file.
		new File(path).delete();
		NativeHost.runGLThread();
		NativeHost.calls.clear();
	}

	// Writes a blank PNG of the given size; only its dimensions matter to the resize checks.
	private File picture(String file, int width, int height) throws Exception {
		File f = new File(file);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	// Takes the next activity started for a result, checks its request code, and feeds back
	// RESULT_OK with the given data, as the system would after the user picked or shot a picture.
	private ShadowActivity.IntentForResult answer(int requestCode, Intent data) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
		return started;
	}

	// Decodes only the header through inJustDecodeBounds, which fills type and size without
	// building a bitmap; joining MIME type and dimensions into one string gives a single readable
	// failure.
	private void assertJpeg(int width, int height) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		byte[] bytes = Files.readAllBytes(new File(path).toPath());
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		assertEquals("image/jpeg " + width + "x" + height, options.outMimeType + " " + options.outWidth + "x" + options.outHeight);
	}

	@Test
	public void albumPictureIsResizedToFitAndNativeToldTheFileIsThere() throws Exception {
		File picked = picture(activity.getCacheDir() + "/picked.png", 1000, 500);
		CameraManager.openAlbum(path, 200, 200, 0);
		answer(997, new Intent().setData(Uri.fromFile(picked)));
		// A 1000x500 picture fitted into 200x200 keeps its 2:1 aspect, so the scale is 0.2 and the
		// result is 200x100.
		assertJpeg(200, 100);
		assertEquals(Arrays.asList("captured:true:" + path), NativeHost.runGLThread());
	}

	@Test
	public void unreadableAlbumPictureIsReportedAsNoFile() {
		CameraManager.openAlbum(path, 200, 200, 0);
		// The picked file does not exist, so nothing is written and native is told false together
		// with the path.
		answer(997, new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "missing.png"))));
		assertEquals(Arrays.asList("captured:false:" + path), NativeHost.runGLThread());
	}

	@Test
	public void albumPictureGoesToCropAndNativeToldWhenNoFileCameBack() throws Exception {
		Uri picked = Uri.fromFile(picture(activity.getCacheDir() + "/picked.png", 300, 300));
		CameraManager.openAlbum(path, 120, 80, 1);
		answer(997, new Intent().setData(picked));
		// Answering the crop with null data leaves no file at path, so native is told false.
		Intent crop = answer(999, null).intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		assertArrayEquals(new int[]{120, 80}, new int[]{crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0)});
		assertEquals(Uri.fromFile(new File(path)), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals(Arrays.asList("captured:false:" + path), NativeHost.runGLThread());
	}

	@Test
	public void cameraAsksForItsPermissionFirstThenShootsAndResizes() throws Exception {
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		CameraManager.openCamera(path, 100, 100, 0);
		// With the permission denied, the system permission request is the only activity started;
		// the capture intent must not start yet.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(998, asked.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// The grant callback arrives with request code 998, and only after it does the capture
		// intent start.
		activity.onRequestPermissionsResult(998, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		ShadowActivity.IntentForResult shot = shadowOf(activity).peekNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		assertEquals(Uri.fromFile(new File(path)), shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Writes a 400x300 picture at the output path before the result arrives, as a camera app
		// would.
		picture(path, 400, 300);
		answer(998, null);
		// 400x300 fitted into 100x100 scales by 0.25, giving 100x75.
		assertJpeg(100, 75);
		assertEquals(Arrays.asList("captured:true:" + path), NativeHost.runGLThread());
	}
}
