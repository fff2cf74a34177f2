/*
 * Tests UtilsHelper's device-information and system helpers under Robolectric. They cover the
 * values handed to native setters at activity start, battery level and state taken from the
 * battery broadcast, network type from the active network, the persisted device id, directory
 * creation and removal, window brightness, MD5 hex output and the CPU directory filter. Setup
 * makes Wi-Fi the active network before building the activity, because activity start reads it and
 * the setter record is expected to contain net:1.
 */
package com.pelvero.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.pelvero.GYActivity;
import com.pelvero.NativeHost;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.pelvero", shadows = {NativeHost.Utils.class, NativeHost.Camera.class, NativeHost.Callback.class, NativeHost.Push.class, NativeHost.Media.class, NativeHost.MediaStoreScan.class})
public class UtilsHelperTest {

	private ConnectivityManager connectivity;
	private GYActivity activity;

	@Before
	public void setUp() {
		connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		activity = Robolectric.buildActivity(GYActivity.class).setup().get();
	}

	private void setNetwork(int type) {
		// A negative type means no active network at all, given as null; any other type becomes a
		// connected network of that type.
		shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void initNativeHandsTheDeviceValuesToTheNativeSettersOnTheGLThread() {
		// Clearing before draining the GL thread leaves only the calls that activity setup queued.
		NativeHost.calls.clear();
		NativeHost.runGLThread();
		// The id is read back from the preferences store where device-id generation keeps it.
		String id = activity.getSharedPreferences("gy_device_storage_data", Context.MODE_PRIVATE).getString("gy_device_storage_data_key", null);
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// The first seven setter calls arrive in this fixed order; net:1 is the Wi-Fi code set in
		// setUp.
		assertEquals(Arrays.asList("model:" + Build.MANUFACTURER + " " + Build.MODEL, "id:" + id,
				"brand:" + Build.BRAND + " " + Build.VERSION.RELEASE, "os:" + Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE, "net:1",
				"cpu:" + UtilsHelper.getNumberOfCPUCores(), "res:" + dm.widthPixels + "*" + dm.heightPixels),
				NativeHost.calls.subList(0, 7));
		// Memory size depends on the host, so only its shape is checked: a number followed by an
		// optional K, M, G or T and then B.
		assertTrue(NativeHost.calls.get(7), NativeHost.calls.get(7).matches("mem:[0-9.]+ [KMGT]?B"));
		assertEquals("1.0", UtilsHelper.getAppVersionName());
		assertEquals("1", UtilsHelper.getAppVersionCode());
	}

	@Test
	public void batteryLevelAndStateFollowTheBroadcast() {
		// 45 out of a scale of 100 gives 0.45; charging maps to state 2, full to 3, not charging
		// to 1 and unknown to 0.
		battery(45, 100, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals(0.45f, UtilsHelper.getBatteryLevel(), 1e-6);
		assertEquals(2, UtilsHelper.getBatteryState());
		battery(100, 100, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals(3, UtilsHelper.getBatteryState());
		battery(10, 100, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
		assertEquals(1, UtilsHelper.getBatteryState());
		battery(10, 0, BatteryManager.BATTERY_STATUS_UNKNOWN);
		// With a scale of 0 the level is reported as -1.
		assertEquals(-1f, UtilsHelper.getBatteryLevel(), 0);
		assertEquals(0, UtilsHelper.getBatteryState());
	}

	private void battery(int level, int scale, int status) {
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", level).putExtra("scale", scale).putExtra("status", status));
		// The broadcast receiver runs on the main looper, so the looper is drained before the
		// getters are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void networkTypeIsWifiMobileOrUnavailable() {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		// Mobile maps to 2, while Ethernet, like having no network, maps to 0.
		assertEquals(2, UtilsHelper.getNetworkType());
		setNetwork(ConnectivityManager.TYPE_ETHERNET);
		assertEquals(0, UtilsHelper.getNetworkType());
		setNetwork(-1);
		assertEquals(0, UtilsHelper.getNetworkType());
	}

	@Test
	public void deviceIdComesFromImeiWhenAllowedAndIsKeptOnceMade() {
		// Clearing the stored id forces the next call to generate a new one.
		activity.getSharedPreferences("gy_device_storage_data", Context.MODE_PRIVATE).edit().clear().commit();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("861234");
		UtilsHelper helper = new UtilsHelper(activity);
		// With the permission granted the id is the IMEI with an "imei_" prefix.
		assertEquals("imei_861234", helper.getDeviceId(activity));
		shadowOf(tm).setDeviceId("999");
		// Once stored, the id stays the same even after the IMEI changes.
		assertEquals("imei_861234", helper.getDeviceId(activity));
	}

	@Test
	public void deviceIdFallsBackWhenTheSystemRefusesTheImeiDespiteThePermission() {
		activity.getSharedPreferences("gy_device_storage_data", Context.MODE_PRIVATE).edit().clear().commit();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The telephony shadow refuses the IMEI although the app permission is granted, so the
		// helper must fall back to another non-empty id; the finally block restores the shadow for
		// later tests.
		shadowOf(tm).setReadPhoneStatePermission(false);
		try {
			String id = new UtilsHelper(activity).getDeviceId(activity);
			assertFalse(id, id.isEmpty() || id.startsWith("imei_"));
		} finally {
			shadowOf(tm).setReadPhoneStatePermission(true);
		}
	}

	@Test
	public void directoriesAreMadeAndRemovedWithTheirContent() throws Exception {
		String base = activity.getCacheDir() + "/dirs";
		// Intermediate directories are created as well, so "a" need not exist beforehand.
		assertTrue(UtilsHelper.createDirectory(base + "/a/b"));
		assertTrue(new File(base + "/a/b").isDirectory());
		assertTrue(new File(base + "/a/b/f.txt").createNewFile());
		assertTrue(UtilsHelper.removeDirectory(base + "/a"));
		assertFalse(new File(base + "/a").exists());
		// Removing a path that does not exist still reports true.
		assertTrue(UtilsHelper.removeDirectory(base + "/missing"));
	}

	@Test
	public void brightnessIsClampedToZeroToOneOnTheWindow() {
		// Values above 1 and below 0 are clamped onto the window's screenBrightness; values inside
		// the range pass through unchanged.
		UtilsHelper.setScreenBrightness(1.7f);
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0);
		UtilsHelper.setScreenBrightness(-0.3f);
		assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0);
		UtilsHelper.setScreenBrightness(0.4f);
		assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0);
	}

	@Test
	public void md5KeepsLeadingZerosAndCpuFilterTakesOnlyCpuDigits() {
		// The MD5 of "a" begins with 0c, so a hex conversion that drops leading zeros would fail
		// here.
		assertEquals("0cc175b9c0f1b6a831c399e269772661", new UtilsHelper(activity).getMd5String("a"));
		// CPU_FILTER is a private static field, so it is read by reflection.
		FileFilter cpu = ReflectionHelpers.getStaticField(UtilsHelper.class, "CPU_FILTER");
		assertTrue(cpu.accept(new File("cpu0")) && cpu.accept(new File("cpu12")));
		// Only "cpu" followed by digits passes, so cpufreq and cpuidle are rejected.
		assertFalse(cpu.accept(new File("cpufreq")) || cpu.accept(new File("cpuidle")) || cpu.accept(new File("node0")));
	}
}
