/*
 * Gathers device, app, storage, clipboard, battery and network details on Android and passes some
 * of them to native code through the declared native setters. The constructor must run first: it
 * fills the shared static context, clipboard manager and Handler that every static method reads.
 * initNative then registers a battery receiver, collects device details on the calling thread and
 * queues them to native code on the Cocos2d-x GL thread. Other code posts dialog, toast, network
 * and orientation requests with sendHandlerEvent. The handler shows the UI or queues the matching
 * native setter on the GL thread.
 */
package com.pelvero.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelvero.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint({"DefaultLocale", "HandlerLeak"})
public class UtilsHelper {

	// Values for Message.what, matched by the handler built in the constructor; sendHandlerEvent
	// callers must pass the matching object type in Message.obj.
	public static final int MSG_TYPE_SHOW_DIALOG 			= 1;
	public static final int MSG_TYPE_MAKE_TOAST 			= 2;
	public static final int MSG_TYPE_SET_NETWORK_STATUS 	= 3;
	public static final int MSG_TYPE_SET_SCREEN_ORIENTATION = 4;

	// Static state shared by all static methods, set only by the constructor; calling a static
	// method that touches these before construction throws a NullPointerException.
	private static ClipboardManager clipboardManager;
	private static Handler mHandler;

	private static Context mContext = null;

	// Charge as a fraction from 0 to 1, or -1 until a valid battery intent arrives or when the
	// intent's values are unusable.
	private static float _batteryLevel = -1.0f;
	// Uses the codes listed in dealBatteryIntent, and stays 0 until the first intent.
	private static int _batteryState = 0;

	protected static List<String> blackList = null;

	// Registered in initNative for ACTION_BATTERY_CHANGED, so the two battery getters only change
	// after that call.
	private static BroadcastReceiver _batteryChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dealBatteryIntent(intent);
		}
	};

	public static float getBatteryLevel() {
		return _batteryLevel;
	}

	public static int getBatteryState() {
		return _batteryState;
	}

	// Turns a battery broadcast into the two cached fields; for example, level 45 with scale 100
	// gives 0.45.
	private static void dealBatteryIntent(Intent intent) {
		int rawLevel = intent.getIntExtra("level", -1);
		int scale = intent.getIntExtra("scale", -1);
		// A missing extra arrives as -1, and a zero scale would divide by zero, so both cases fall
		// back to -1.
		if (rawLevel >= 0 && scale > 0) {
			UtilsHelper._batteryLevel = (float) rawLevel / (float) scale;
		} else {
			//error
			UtilsHelper._batteryLevel = -1.0f;
		}

		int status = intent.getIntExtra("status", -1);
		// 0 = unknown, 1 = unplugged, 2 = charging, 3 = full
		_batteryState = 0;
		switch (status) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
				_batteryState = 2;
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				_batteryState = 3;
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				_batteryState = 1;
				break;
			default:
				break;
		}
	}

	// The ordinal is what crosses to native code: unavailable 0, WIFI 1, WWAN 2.
	public enum NetworkType {
		kNetworkTypeUnavailable,
		kNetworkTypeWIFI,
		kNetworkTypeWWAN
	}

	// Ordinals sent to native code run from 0 (UNKNOWN) to 4 (LANDSCAPE_RIGHT).
	public enum ScreenOrientation {
		DEVICE_ORIENTATION_UNKNOWN,
		DEVICE_ORIENTATION_PORTRAIT,
		DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN,
		DEVICE_ORIENTATION_LANDSCAPE_LEFT,
		DEVICE_ORIENTATION_LANDSCAPE_RIGHT
	}

	private static ScreenOrientation _orientation = ScreenOrientation.DEVICE_ORIENTATION_UNKNOWN;

	// The no-argument Handler binds to the Looper of the thread running this constructor, so that
	// thread must have one, and every message is handled there.
	public  UtilsHelper(Context context){
		mContext = context;
		clipboardManager = (ClipboardManager)UtilsHelper.mContext.getSystemService(Context.CLIPBOARD_SERVICE);

		mHandler = new Handler(){
			@SuppressLint("DefaultLocale")
			@Override
			public void handleMessage(Message msg){
				switch (msg.what)
				{
					case MSG_TYPE_SHOW_DIALOG:{
						// The sender must put a ready AlertDialog.Builder in obj; showing it here
						// keeps the dialog on the handler's thread.
						AlertDialog.Builder builder = (AlertDialog.Builder)msg.obj;
						builder.show();
						break;
					}
					case MSG_TYPE_MAKE_TOAST:{
						Bundle bundle=(Bundle) msg.obj;
						String text = bundle.getString("text");
						Toast.makeText(UtilsHelper.mContext, text, Toast.LENGTH_LONG).show();
						break;
					}
					case MSG_TYPE_SET_NETWORK_STATUS:{
						// Native setters run on the GL thread, so the call is queued on the GL
						// view instead of being made here.
						final NetworkType status = (NetworkType)msg.obj;
						final GLSurfaceView view = Cocos2dxActivity.getGLView();
						final Runnable runnable = new Runnable() {
							@Override
							public void run() {
								UtilsHelper.nativeSetNetworkStatus(status.ordinal());
							}
						};
						view.queueEvent(runnable);
						break;
					}
					case MSG_TYPE_SET_SCREEN_ORIENTATION:{
						// obj holds a Surface.ROTATION_* value, which this runnable maps to a
						// ScreenOrientation.
						final int orientationIndex = (Integer)msg.obj;
						final GLSurfaceView view = Cocos2dxActivity.getGLView();
						final Runnable runnable = new Runnable() {
							@Override
							public void run() {
								// Any index that is not one of the four rotations ends up as
								// LANDSCAPE_LEFT. For example, ROTATION_90 (1) also gives
								// LANDSCAPE_LEFT, so ordinal 3 is sent.
								ScreenOrientation orientation = ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_LEFT;
								switch (orientationIndex) {

									case Surface.ROTATION_0:
										orientation = ScreenOrientation.DEVICE_ORIENTATION_PORTRAIT;
										break;
									case Surface.ROTATION_90:
										orientation = ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_LEFT;
										break;
									case Surface.ROTATION_180:
										orientation = ScreenOrientation.DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN;
										break;
									case Surface.ROTATION_270:
										orientation = ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_RIGHT;
										break;
								}

								// The cached value is written on the GL thread, so
								// getScreenOrientation returns the new value only after this
								// runnable has run.
								_orientation = orientation;
								UtilsHelper.nativeSetScreenOrientation(UtilsHelper._orientation.ordinal());
							}
						};
						view.queueEvent(runnable);
						break;
					}
				}
			}
		};

	}

	public static boolean checkSDCard(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean createDirectory(String path){
		File dir = new File(path);

		try{
			// The result of mkdirs is not checked, so this returns true whether or not the
			// directory exists afterwards.
			dir.mkdirs();
			return true;
		}
		catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

	// Deletes depth-first: each child path is removed recursively before the directory itself,
	// because a directory can only be deleted once it is empty.
	public static boolean removeDirectory (String path){
		File file = new File(path);
		if (file.exists()) {
			if (file.isDirectory()) {
				String[] fileList = file.list();
				// list() returns null when the directory cannot be read; the method then returns
				// true and leaves the directory in place.
				if(fileList == null){
					return true;
				}

				for (int i = 0; i < fileList.length; i++) {
					removeDirectory(new StringBuilder(path) .append("/").append(fileList[i]).toString());
				}
			}
			// The returned value reflects only the delete of this path; a missing path counts as
			// success.
			return file.delete();
		}

		return true;
	}

	// Reads a string value from the application's manifest meta-data. A key that is absent gives
	// null from Bundle.getString, while a missing meta-data bundle throws and leaves "".
	public static String getMetaDataByKey(String key){
		String result = "";

		try{
			String pkg =mContext.getPackageName();
			PackageManager pm= mContext.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
			result = info.metaData.getString(key);
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return result;
	}

	// Same lookup but reads an int and returns it as text; an absent key gives "0" because
	// Bundle.getInt defaults to 0.
	public static String getMetaDataByKey2(String key){
		String result = "";

		try{
			String pkg =mContext.getPackageName();
			PackageManager pm= mContext.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
			result = "" + info.metaData.getInt(key);
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return result;
	}

	public static String getBundleId(){
		return mContext.getPackageName();
	}

	public static void openURL(String url){
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// Starts the activity from mContext, so a non-Activity context would need
		// FLAG_ACTIVITY_NEW_TASK for this to succeed.
		mContext.startActivity(it);
	}

	public static String getTimeStamp(){
		// Milliseconds since the epoch, as decimal text.
		long timeStamp = Calendar.getInstance().getTimeInMillis();
		return "" + timeStamp;
	}

	public static String getAppVersionName(){
		String versionName = "";

		try{
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
			versionName = pInfo.versionName;
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return versionName;
	}

	public static String getAppVersionCode(){
		String versionCode = "";

		try{
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
			versionCode = "" + pInfo.versionCode;
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return versionCode;
	}

	// Only a connected active network counts; connected types other than WIFI or MOBILE, such as
	// ethernet, still report ordinal 0.
	public static int getNetworkType(){
		NetworkType status = NetworkType.kNetworkTypeUnavailable;
		NetworkInfo activeNetworkInfo = ((ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
		{
			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				status = NetworkType.kNetworkTypeWIFI;
			else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				status = NetworkType.kNetworkTypeWWAN;
		}
		return status.ordinal();
	}

	// Joins the running process names, each followed by '#', for example "a#b#"; the result is an
	// empty string when the list is null.
	public static String getProcessList(){
		ActivityManager activityManager = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		final StringBuilder builder = new StringBuilder();
		if(procList != null){
			for( ActivityManager.RunningAppProcessInfo procInfo : procList ){
				builder.append(procInfo.processName);
				builder.append("#");
			}
		}

		return builder.toString();
	}

	public static int getPssMemory(){
		return MemoryInfoHelper.getPssMemory();
	}

	public static int getUssMemory(){
		return MemoryInfoHelper.getUssMemory();
	}

	// The system setting ranges from 0 to 255, so 128 gives about 0.502. If the setting is
	// missing, the method returns 1.0 and does not throw.
	public static float getScreenBrightness() throws Settings.SettingNotFoundException {
		float value = 1.0f;
		int cur = 0;

		try{
			cur = Settings.System.getInt(mContext.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
			value = (float)cur / 255;
		}
		catch (Settings.SettingNotFoundException e){
			e.printStackTrace();
		}

		return value;
	}

	// Clamps to the 0..1 window range and changes only this Activity's window brightness; mContext
	// must be an Activity or the cast fails.
	public static void setScreenBrightness(float brightness){
		if(brightness < 0){
			brightness = 0;
		}
		else if(brightness > 1){
			brightness = 1;
		}

		final float tmpValue = brightness;
		final Activity act= ((Activity)mContext);
		Runnable runnable = new Runnable(){
			@Override
			public void run(){
				Window localWindow = act.getWindow();
				WindowManager.LayoutParams winParams = localWindow.getAttributes();
				winParams.screenBrightness = tmpValue;
				localWindow.setAttributes(winParams);
			}};
		// Window attributes are changed on the UI thread, so the update is posted and happens
		// after this method returns.
		act.runOnUiThread(runnable);
	}

	// Writes the system-wide brightness mode, which needs the app to hold permission to write
	// system settings.
	public static void setScreenMode(int mode){
		Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}

	// Reads the whole file in 1024-byte chunks into memory, then decodes it. Returns null when
	// reading throws or when BitmapFactory cannot decode the bytes.
	public static Bitmap file2Bitmap(String path)
	{
		try {
			InputStream input = new FileInputStream(path);

			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len;
			while ((len = input.read(buff, 0, buff.length)) != -1)
			{
				byteOut.write(buff, 0, len);
				byteOut.flush();
			}
			input.close();
			buff = byteOut.toByteArray();

			Bitmap pic = BitmapFactory.decodeByteArray(buff, 0, buff.length);
			return pic;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	public static void checkEmulator(boolean b,String path){
	}

	public static String getScreenResolution(){
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Uses the system display metrics in the current orientation, for example "1080*1920".
		String resolution = String.format("%d*%d", dm.widthPixels, dm.heightPixels);
		return resolution;
	}

	public static String getAvailableExternalSize(){
		// Falls back to the internal data directory when external storage is not mounted, so the
		// figure may describe either volume.
		File path = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
				Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());

		long blockSize;
		long availableBlocks;

		// The long getters exist from API 18; older releases use the int versions.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();
		}
		else
		{
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		}
		// Free bytes as decimal text; for example, 1,000,000 blocks of 4096 bytes give
		// "4096000000".
		return String.valueOf(availableBlocks * blockSize);
	}

	public static String getExternalSize(){
		File path = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
				Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());

		long blockSize;
		long allBlocks;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			blockSize = stat.getBlockSizeLong();
			allBlocks = stat.getBlockCountLong();
		}
		else
		{
			blockSize = stat.getBlockSize();
			allBlocks = stat.getBlockCount();
		}
		// Total size in bytes of the same volume that getAvailableExternalSize chooses.
		return String.valueOf(allBlocks * blockSize);
	}

	public static String getAppName(){
		try {
			ApplicationInfo info = mContext.getApplicationInfo();
			int labelRes = info.labelRes;
			// When labelRes is 0, which happens when the label is a plain string, getString throws
			// and the fixed fallback name below is returned.
			return mContext.getResources().getString(labelRes);
		}
		catch (Exception e){
			e.printStackTrace();
			return "上古奇迹";
		}
	}

	// Returns the text of the first clip item, or null when the clipboard is empty or an exception
	// is caught.
	public static String getClipboardStr(){
		String str = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				ClipData clipData = clipboardManager.getPrimaryClip();
				if(clipData == null || clipData.getItemCount() <= 0){
					return str;
				}
				ClipData.Item item = clipData.getItemAt(0);
				str = item.getText().toString();
			}
			else{
				str = clipboardManager.getText().toString();
				if(str == null){
					return str;
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return str;
	}

	// The write is posted to the UI thread, so true only means it was queued; any failure inside
	// is printed and not reported.
	public static boolean setClipboardStr(final String str){
		Activity activity = (Activity)mContext;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ClipData clipData = ClipData.newPlainText("newPlainTextLabel", str);
						clipboardManager.setPrimaryClip(clipData);
					} else {
						clipboardManager.setText(str);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return true;
	}

	public static void sendHandlerEvent(int type, Object content){

		// Returns without a word if no instance has been constructed yet; makeToast does not make
		// this check.
		if(mHandler == null){
			return ;
		}

		Message message = mHandler.obtainMessage();
		message.what = type;
		message.obj = content;
		mHandler.sendMessage(message);
	}

	// Only the text is read by the handler, which always shows a long toast.
	public static void makeToast(String text, int duration){
		boolean type = false;
		if (duration != 0){
			type = true;
		}

		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		bundle.putInt("duration", type ? 1 : 0);

		Message message = mHandler.obtainMessage();
		message.what = MSG_TYPE_MAKE_TOAST;
		message.obj = bundle;
		mHandler.sendMessage(message);
	}

	public static int getScreenOrientation() {
		return _orientation.ordinal();
	}

	public static int getNumberOfCPUCores() {
		// Releases up to API 10 report 1 without scanning sysfs.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			return 1;
		}
		int cores;
		try {
			// listFiles returns null if the directory cannot be read, which ends in the
			// NullPointerException case and reports 1.
			cores = (new File("/sys/devices/system/cpu/")).listFiles(CPU_FILTER).length;
		} catch (SecurityException e) {
			cores = 1;
		} catch (NullPointerException e) {
			cores = 1;
		}
		return cores;
	}

	private static final FileFilter CPU_FILTER = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			// In sysfs, cpu0 to cpu7 match, while cpufreq and cpuidle fail at their fourth
			// character; a bare "cpu" would also match, because the digit loop does not run.
			String path = pathname.getName();
			// accepts "cpu" followed only by digits, e.g. cpu0, cpu1
			if (path.startsWith("cpu")) {
				for (int i = 3; i < path.length(); i++) {
					if (path.charAt(i) < '0' || path.charAt(i) > '9') {
						return false;
					}
				}
				return true;
			}
			return false;
		}
	};

	// Call after the constructor. Every value is read here on the calling thread and captured as a
	// final, so the queued runnable only hands ready values to native code.
	public void initNative(Activity activity){
		System.out.println("begin to UtilsHelper initNative");

		//电池信息
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registered on the application context; the sticky battery broadcast is delivered right
		// away, so the cached battery fields fill soon after this call.
		mContext.getApplicationContext().registerReceiver(UtilsHelper._batteryChangeReceiver, batteryFilter);

		//设备型号
		final String deviceModel = this.getDeviceModel();
		final String uid = this.getDeviceId(activity);
		final String brand = this.getBrand();
		final String osVersion = this.getOSVersion();
		final int networkType = UtilsHelper.getNetworkType();
		final int cpuNumber = UtilsHelper.getNumberOfCPUCores();
		final String screenSize = UtilsHelper.getScreenResolution();
		final String memSize = this.getTotalMemory(mContext);

		LogUtil.LOGE("deviceModel:%s", deviceModel);
		GLSurfaceView view = Cocos2dxActivity.getGLView();
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				UtilsHelper.nativeSetDeviceModel(deviceModel);

				UtilsHelper.nativeSetDeviceID(uid);

				UtilsHelper.nativeSetBrand(brand);

				UtilsHelper.nativeSetOSVersion(osVersion);

				UtilsHelper.nativeSetNetworkStatus(networkType);

				UtilsHelper.nativeSetCPUNumber(cpuNumber);

				UtilsHelper.nativeSetResolution(screenSize);

				UtilsHelper.nativeSetMemSize(memSize);
			}
		});
	}

	private final String AUC_PREFERENCE = "AUC";
	private final String PREF_EMULATOR_DEVICE_ID = "device_ID";

	private String mDeviceId = null;

	// Before API 23, permissions are granted at install time, so the call reports
	// PERMISSION_GRANTED.
	public int checkAndroidPermission(Activity activity, String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			return activity.checkSelfPermission(permission);
		} else
		{
			return PackageManager.PERMISSION_GRANTED;
		}
	}
	public String getAndroidId(Activity activity)
	{
		String androidId = Settings.System.getString(activity.getContentResolver(), Settings.System.ANDROID_ID);
		if (TextUtils.isEmpty(androidId))
		{
			return "";
		}

		return androidId;
	}

	public String getBrand() {
		return Build.BRAND + " " + Build.VERSION.RELEASE;
	}

	// Builds the identifier once and caches it in private SharedPreferences. Later calls return
	// the stored value, even an empty one, without trying the sources again.
	public String getDeviceId(Activity activity) {
		String deviceId = "";
		SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences(DEVICE_SP_NAME, Context.MODE_PRIVATE);
		if (preferences.contains(DEVICE_SP_KEY)) {
			return preferences.getString(DEVICE_SP_KEY, "");
		}

		// Tries each source in turn: IMEI, then MAC, then Android ID, then a random UUID. Each is
		// prefixed by its source, for example "imei_…".
		if (TextUtils.isEmpty(deviceId)) {
			String imei = getIMEI(activity);
			if (!TextUtils.isEmpty(imei))
			{
				deviceId = "imei_" + imei;
			}
		}

		if (TextUtils.isEmpty(deviceId))
		{
			String mac = getMACAddress(activity);
			if (!TextUtils.isEmpty(mac))
			{
				// Colons become underscores, so "AA:BB:…" is stored as "mac_AA_BB_…".
				deviceId = "mac_" + mac.replace(":", "_");
			}
		}

		if (TextUtils.isEmpty(deviceId)) {
			String androidId = getAndroidId(activity);
			if (!TextUtils.isEmpty(androidId)) {
				// A random number is appended here, so the identifier stays stable only because it
				// is persisted below.
				deviceId = "androidid_" + androidId + Math.random() * 10000.0;
			}
		}

		if (TextUtils.isEmpty(deviceId))
		{
			deviceId = "uuid_" + getUUID();
		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(DEVICE_SP_KEY, deviceId);
		// apply writes the value asynchronously; the in-memory preferences already hold it for the
		// next call.
		editor.apply();

		return deviceId;
	}

	public String getDeviceModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public String getIMEI(Activity activity) {
		if (checkAndroidPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

			// Recent Android versions refuse the device id to apps even with this permission.
			try {
				return tm.getDeviceId();
			} catch (SecurityException e) {
				return "";
			}
		} else {
			return "";
		}
	}

	private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
	// From API 23, the address is read from the wlan0 network interface instead of WifiManager.
	// Each byte becomes two uppercase hex digits, joined with colons.
	public String getMACAddress(Context ctx) {

		String mac = "";
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M){
			try {
				List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface ni : interfaces) {// 遍历所有的网络接口
					if (!ni.getName().equalsIgnoreCase("wlan0")){
						continue;
					}

					byte[] bmac = ni.getHardwareAddress();
					if(bmac == null){
						// An interface with no hardware address ends the search, leaving the
						// result empty.
						break;
					}

					StringBuilder sb  = new StringBuilder();
					for (byte b : bmac) {
						sb.append(String.format("%02X:", b));
					}
					if (sb.length() > 0) {
						// Removes the trailing colon left by the formatting loop.
						sb.deleteCharAt(sb.length() - 1);
					}

					mac = sb.toString();
					break;
				}
			} catch (SocketException e) {
			}
		}
		else
		{
			WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo      = wifiManager.getConnectionInfo();
			mac = wifiInfo.getMacAddress();
		}

		// The placeholder address is treated the same as having no address, so callers only ever
		// see a real MAC or "".
		if (TextUtils.isEmpty(mac) || DEFAULT_MAC_ADDRESS.equals(mac)) {
			mac = "";
		}

		return mac;
	}

	public String getOSVersion() {
		return Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE;
	}

	public String getTotalMemory(Context context) {
		long mTotal = 0;
		try {

			FileReader localFileReader = new FileReader("/proc/meminfo");
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);

			// The first line of /proc/meminfo is the total in kB, for example "MemTotal:  3809284
			// kB". Field 1 times 1024 gives the size in bytes.
			mTotal = (long) Integer.valueOf(localBufferedReader.readLine().split("\\s+")[1]) * 1024;
			localBufferedReader.close();
		} catch (IOException e) {
			LogUtil.LOGE("获取内存失败");
		}

		// If reading fails, the total stays 0 and is formatted as a zero size.
		return Formatter.formatFileSize(context, mTotal);
	}

	// Hashes the UTF-8 bytes with MD5 and returns 32 lowercase hex digits, or "" if hashing
	// throws.
	public String getMd5String(String str)
	{
		MessageDigest md5 = null;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(str.getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		byte[] sign1 = md5.digest();
		StringBuffer hexSign = new StringBuffer();
		for (int i = 0; i < sign1.length; i++)
		{
			// Pads single-digit bytes, so 0x0a becomes "0a" and the digits stay aligned at two per
			// byte.
			if (Integer.toHexString(0xFF & sign1[i]).length() == 1)
			{
				hexSign.append("0").append(Integer.toHexString(0xFF & sign1[i]));
			}
			else
			{
				hexSign.append(Integer.toHexString(0xFF & sign1[i]));
			}
		}
		return hexSign.toString();
	}

	public String getUUID() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	// Implemented in native code; calls here are made only from runnables queued on the GL thread.
	public native static void nativeSetDeviceID(String uid);
	public native static void nativeSetDeviceModel(String model);
	public native static void nativeSetBrand(String brand);
	public native static void nativeSetOSVersion(String version);
	public native static void nativeSetNetworkStatus(int status);
	public native static void nativeSetScreenOrientation(int orientation);
	public native static void nativeSetCPUNumber(int number);
	public native static void nativeSetResolution(String resolution);
	public native static void nativeSetMemSize(String size);
	// The preferences file and key that getDeviceId uses to keep the identifier.
	private static final String DEVICE_SP_NAME = "gy_device_storage_data";
	private static final String DEVICE_SP_KEY = "gy_device_storage_data_key";

	public native static boolean nativeCheckARM();
}
