/*
 * Static state and helpers shared by the channel SDK layer: ids, flags, preferences and the
 * activity's FragmentManager live in public static fields that other classes read and write.
 * initScale must run before dip2px and sp2px give activity-accurate values. initPostData fills
 * infoBean with device identifiers and the post string. initSdk runs the splash init task on a
 * timer while polling the main thread for GdSplashActivity's finish flag. The dialog helpers show
 * a restart prompt or a payment QR code, and closePayView and onDestory use or drop the stored
 * FragmentManager.
 */
package com.soldetix.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soldetix.init.bean.InfoBean;
import com.soldetix.init.bean.UserInfoBean;
import com.soldetix.init.utils.CallbackListener;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.LogoutCallbackListener;

import java.util.EnumMap;
import java.util.Map;
import java.util.Timer;

public class GdInit {
    /**
     * These ids are read when initPostData runs, so their values at that moment go into the post
     * string.
     */
    public static int topGameId;
    public static int gameId;
    public static int channelId;
    public static String channelName;
    public static String channelVer;
    public static String mainActivity;
    public static String oaidVer;
    public static String mainRun;
    public static String showPrivacyList;
    public static String thirdSdkList = "";
    public static String oaid = "";
    public static String privacyUseragreement = "https://cpsdk.platform.example/agreement/user";
    public static String privacyPrivacypolicy = "https://cpsdk.platform.example/agreement/privacy";
    public static boolean isPrivacy = true;
    // No initialiser: InfoBean's constructor below may set it while this class loads.
    public static boolean isWriteLogToFile;
    /**
     * Default until initSdk reads the stored "isFrist" preference, which also defaults to true
     * when absent.
     */
    public static boolean isFrist = true;
    public static boolean sdkPhonePermission = true;
    /**
     * Created lazily by initPostData under the name GD_LOGINFO. initSdk reads it before it calls
     * initPostData, so it must already be set when initSdk runs.
     */
    public static SharedPreferences sharedPreferences;
    /**
     * Not set in this class; while null, closePayView does nothing and checkFragmentsFromTag
     * answers false.
     */
    public static FragmentManager fragmentManager;
    /**
     * Starts as an empty array rather than null.
     */
    public static String[] addPermissionList = new String[0];
    /**
     * Created at class load; receives metrics, orientation, identifiers and post data from the
     * methods below.
     */
    public static InfoBean infoBean = new InfoBean();
    public static UserInfoBean userInfoBean = new UserInfoBean();
    public static LogoutCallbackListener appLogoutListener;

    /**
     * Zero until initScale runs, and dip2px and sp2px then fall back to the system display
     * metrics.
     */
    private static float density;
    private static float scaledDensity;

    /**
     * Returns the manifest meta-data bundle, or null when the lookup throws or the app declares
     * none, so callers must check for null.
     */
    public static Bundle getApplicationMataData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void initScale(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics object is kept in infoBean and its two densities are cached for the
        // conversions below.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        infoBean.setMetrics(metrics);
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
    }

    public static void initOri(Activity activity) {
        // Portrait maps to 2; landscape, square and undefined orientation all map to 1.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            infoBean.setOri(2);
        } else {
            infoBean.setOri(1);
        }
    }

    /**
     * Adds 0.5 before truncating, rounding positive values to nearest: 3 dp at density 1.5 gives
     * 4.5 + 0.5 = 5.0, cast to 5.
     */
    public static int dip2px(float dpValue) {
        float scale = density > 0 ? density : Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same rounding as dip2px but with scaledDensity, which includes the user's font scale.
     */
    public static int sp2px(float spValue) {
        float scale = scaledDensity > 0 ? scaledDensity : Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * True only when a manager is stored and no fragment holds the tag; a null manager gives
     * false.
     */
    public static boolean checkFragmentsFromTag(String tag) {
        return fragmentManager != null && fragmentManager.findFragmentByTag(tag) == null;
    }

    public static void setStatusBarTranslucent(Window window) {
        if (window == null) return;
        // From API 21, the translucent flag is cleared first because a window with it ignores
        // setStatusBarColor, and the layout then extends under a transparent bar. API 19 and 20
        // use the translucent flag; older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void initPostData(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("GD_LOGINFO", Context.MODE_PRIVATE);
        }
        // A null android id, like a null oaid below, becomes an empty string so the post string
        // never holds "null" for it.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        infoBean.setAndroidId(androidId == null ? "" : androidId);
        infoBean.setImeiId(sharedPreferences.getString("my_imei_data", ""));
        String agent;
        // WebSettings can throw, for instance without a usable WebView. The http.agent property,
        // or an empty string, is then used.
        try {
            agent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            agent = System.getProperty("http.agent", "");
        }
        infoBean.setAgent(agent == null ? "" : agent);
        // Values are joined as they are: topGameId 1, gameId 2 and channelId 3 with empty ids give
        // "topGameId=1&gameId=2&channelId=3&did=&oaid=&androidId=".
        infoBean.setPostData("topGameId=" + topGameId
                + "&gameId=" + gameId
                + "&channelId=" + channelId
                + "&did=" + infoBean.getImeiId()
                + "&oaid=" + (oaid == null ? "" : oaid)
                + "&androidId=" + infoBean.getAndroidId());
        LogUtil.i("GdInit.initPostData:" + infoBean.getPostData());
    }

    public static void checkInit(Activity activity) {
        // Builds the post data only when it is still unset; isEmpty treats null as empty too.
        if (TextUtils.isEmpty(infoBean.getPostData())) {
            initPostData(activity);
        }
    }

    public static void initSdk(final Activity activity, final CallbackListener listener) {
        // Reads the stored flag, defaulting to true when it was never saved.
        isFrist = sharedPreferences.getBoolean("isFrist", true);
        initPostData(activity);
        // Reset before scheduling so a flag left true from an earlier run can't end the poll at
        // once.
        GdSplashActivity.isCpSdkInitFinish = false;
        // A daemon timer, so it won't keep the process alive; the task runs once, immediately, on
        // the timer's thread.
        final Timer timer = new Timer(true);
        timer.schedule(new GdSplashInitTask(activity), 0);
        final Handler handler = new Handler(Looper.getMainLooper());
        // Polls on the main thread every 100 ms. When the flag turns true, it cancels the timer
        // and reports success with an empty string; while the flag stays false, polling goes on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (GdSplashActivity.isCpSdkInitFinish) {
                    timer.cancel();
                    if (listener != null) {
                        listener.onSuccess("");
                    }
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        });
    }

    /**
     * Shows a dialog that can't be cancelled, with one button that restarts the app.
     */
    public static void reOpenGame(final Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("重启游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                if (intent != null) {
                    // The launch intent starts in a fresh task, and the process is then killed
                    // whether or not an intent was found.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showQrCode(Context context, String content, String type) {
        try {
            // A 220 dp square, so 660 px per side at density 3, with a one-module quiet zone and
            // UTF-8 content.
            int size = dip2px(220);
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Row-major ARGB buffer: pixel (x, y) sits at y * width + x, black for set modules and
            // white otherwise.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(bitmap);
            int padding = dip2px(10);
            imageView.setPadding(padding, padding, padding, padding);

            // The "wx" and "ali" type values each pick their own title; any other value, null
            // included, keeps the generic one.
            String title = "请扫码支付";
            if ("wx".equals(type)) {
                title = "请使用微信扫码支付";
            } else if ("ali".equals(type)) {
                title = "请使用支付宝扫码支付";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setView(imageView);
            builder.setPositiveButton("关闭", null);
            builder.create().show();
        } catch (Exception e) {
            // Any failure, from encoding to showing the dialog, is logged and no dialog appears.
            LogUtil.e("GdInit.showQrCode:" + e);
        }
    }

    public static void closePayView() {
        if (fragmentManager == null) return;
        // Only a DialogFragment under this tag is dismissed. Allowing state loss avoids the
        // exception that a commit after onSaveInstanceState would raise.
        Fragment fragment = fragmentManager.findFragmentByTag("dysdk_webview_fragment");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public static void onDestory() {
        // After this, closePayView returns at once and checkFragmentsFromTag answers false until a
        // manager is stored again.
        fragmentManager = null;
    }
}
