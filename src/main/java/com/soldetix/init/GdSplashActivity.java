/*
 * Runs a splash step for the host activity: it stores the caller's callback, points GdInit's
 * fragment manager, scale and orientation at the activity, and keeps the screen on. After a 500 ms
 * delay it either shows the privacy dialog fragment or finishes at once. The privacy dialog is
 * shown only when the stored "isFrist" flag and GdInit.isPrivacy are both true. Finishing checks
 * external storage for a debug switch file and then calls Callback.onFinish. All state is static,
 * so the callback passed to the latest onCreate is the one that runs.
 */
package com.soldetix.init;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;

import com.soldetix.init.fragment.PrivacyViewDailogFragment;
import com.soldetix.init.utils.FcmCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GdSplashActivity {
    /**
     * onSplashFinishCallback dereferences this, so onCreate must run before any path that
     * finishes.
     */
    private static Callback splashCallback;
    private static final List<String> permissionList = new ArrayList<String>();
    // 由 GdSplashInitTask 在初始化请求返回后置为 true
    static boolean isCpSdkInitFinish;

    /**
     * Call this on a thread with a Looper, such as the main thread. new Handler() binds to the
     * calling thread's looper, and the delayed Runnable runs there.
     */
    public static void onCreate(Activity activity, Context context,Callback splashCallback) {
        GdSplashActivity.splashCallback = splashCallback;

        GdInit.fragmentManager = activity.getFragmentManager();
        GdInit.initScale(activity);
        GdInit.initOri(activity);
        //屏幕常亮
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Defaults to true when the key is absent, so a fresh install counts as a first
                // launch. GdSplashInitTask writes false after a successful init response.
                GdInit.isFrist = GdInit.sharedPreferences.getBoolean("isFrist", true);
                if (GdInit.isFrist && GdInit.isPrivacy) {
                    PrivacyViewDailogFragment fragment = new PrivacyViewDailogFragment();
                    // The fragment is added only when this check returns true. Otherwise nothing
                    // is shown from this branch.
                    if (GdInit.checkFragmentsFromTag("dysdk_privacy_fragment")) {
                        fragment.setCallback(new FcmCallbackListener() {
                            @Override
                            public void callback(int code) {
                                // Code 1 finishes the splash. Any other code opens an alert asking
                                // whether to withdraw authorization and quit the game.
                                if(code == 1){
                                    onSplashFinishCallback();
                                }else{
                                    AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                                    builder.setTitle("温馨提示");
                                    builder.setMessage("不授权同意《用户协议》和《隐私政策》将无法进行游戏！是否确认取消授权并退出游戏？");
                                    builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Quitting kills the current process outright rather
                                            // than finishing the activity.
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    });
                                    // This button does nothing beyond the dialog's own dismissal,
                                    // so the splash neither finishes nor exits here.
                                    builder.setNegativeButton("我再看看", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    // Not cancelable means the back key and outside touches cannot
                                    // dismiss the alert, so the user must pick one of the two
                                    // buttons.
                                    dialog.setCancelable(false);
                                    dialog.show();
                                }
                            }
                        });
                        // A null or empty list attaches no arguments bundle to the fragment.
                        if(GdInit.showPrivacyList != null && !"".equals(GdInit.showPrivacyList)){
                            Bundle bundle = new Bundle();
                            bundle.putString("showList",GdInit.showPrivacyList);
                            fragment.setArguments(bundle);
                        }
                        // commitAllowingStateLoss lets the add proceed even after the activity has
                        // saved its state. The transaction may then be lost if the activity is
                        // restored.
                        GdInit.fragmentManager.beginTransaction().add(fragment, "dysdk_privacy_fragment").commitAllowingStateLoss();
                    }
                } else {
                    onSplashFinishCallback();
                }
            }
        }, 500);

    }

    public static void onRequestPermissionsResult(Activity activity,
                                                  int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 235, the code GdSplashActivityNew requests with, is handled. Any other
        // result is ignored and does not finish.
        if (requestCode == 235) {
            for (int i = 0; i < permissions.length; i++) {
                // This method only ever clears sdkPhonePermission and never sets it back to true.
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        GdInit.sdkPhonePermission = false;
                    }
                    // shouldShowRequestPermissionRationale exists from API 23. It returns true
                    // after an earlier denial, so that state also counts as no phone permission.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                            GdInit.sdkPhonePermission = false;
                        }
                    }
                }
                permissionList.remove(permissions[i]);
            }

            // Finish runs once per handled result, whatever was granted.
            onSplashFinishCallback();
        }
    }

    private static void onSplashFinishCallback(){
        // The switch is read before the callback, so the host sees the final
        // GdInit.isWriteLogToFile when onFinish runs.
        isWriteLogToFile();
        splashCallback.onFinish();
    }

    private static void isWriteLogToFile() {
    	// Looks for a file named GD_DEBUG_SWITCH at the external storage root. If it exists the
    	// flag becomes true; if not, the flag keeps its current value.
    	String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        try {
            File file = new File(path + "GD_DEBUG_SWITCH");
            if (file.exists()) {
                GdInit.isWriteLogToFile = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @Description 接口回调
     *
     */
    public interface Callback {
        void onFinish();
    }


}
