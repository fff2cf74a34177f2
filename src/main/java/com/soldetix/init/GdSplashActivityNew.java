/*
 * Runs the same delayed privacy step as GdSplashActivity, but an accepted or skipped privacy
 * dialog leads to init, which collects runtime permissions not yet granted. It gathers
 * READ_PHONE_STATE (API 23 to 28 only), WRITE_EXTERNAL_STORAGE, the '@'-separated names from the
 * requestPermissions metadata and GdInit.addPermissionList. It then drops READ_PHONE_STATE for
 * topGameId >= 3 or channel 18. A request with code 235 is issued only when the configured hour
 * interval has passed and the metadata allows it; otherwise the flow finishes at once. The host
 * must forward permission results to onRequestPermissionsResult, which finishes by reading the
 * debug switch file (only when storage permission is held) and calling Callback.onFinish.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.soldetix.init.fragment.PrivacyViewDailogFragment;
import com.soldetix.init.utils.FcmCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GdSplashActivityNew {
    /**
     * Replaced on each onCreate. Every finish path calls it, so onCreate must run first.
     */
    private static Callback splashCallback;
    /**
     * Filled by init and emptied of answered entries by onRequestPermissionsResult. It is static,
     * so one request flow at a time is assumed.
     */
    private static final List<String> permissionList = new ArrayList<String>();

    /**
     * Must run on a thread with a Looper, because new Handler() posts the delayed Runnable to the
     * calling thread.
     */
    public static void onCreate(Activity activity, Context context, Callback splashCallback) {
        GdSplashActivityNew.splashCallback = splashCallback;

        GdInit.fragmentManager = activity.getFragmentManager();
        GdInit.initScale(activity);
        GdInit.initOri(activity);
        //屏幕常亮
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Absent key means true, so a fresh install shows the dialog when GdInit.isPrivacy
                // is set.
                GdInit.isFrist = GdInit.sharedPreferences.getBoolean("isFrist", true);
                if (GdInit.isFrist && GdInit.isPrivacy) {
                    PrivacyViewDailogFragment fragment = new PrivacyViewDailogFragment();
                    // When this check returns false, no fragment is added and this branch neither
                    // calls init nor finishes.
                    if (GdInit.checkFragmentsFromTag("dysdk_privacy_fragment")) {
                        fragment.setCallback(new FcmCallbackListener() {
                            @Override
                            public void callback(int code) {
                                // Code 1 moves on to permission collection. Other codes open the
                                // quit-or-stay alert.
                                if(code == 1){
                                    init(activity, context);
                                }else{
                                    AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                                    builder.setTitle("温馨提示");
                                    builder.setMessage("不授权同意《用户协议》和《隐私政策》将无法进行游戏！是否确认取消授权并退出游戏？");
                                    builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Kills the whole process rather than finishing the
                                            // activity.
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    });
                                    builder.setNegativeButton("我再看看", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    // Only the two buttons can close this alert. "我再看看" just
                                    // dismisses it, leaving the flow unfinished.
                                    dialog.setCancelable(false);
                                    dialog.show();
                                }
                            }
                        });
                        if(GdInit.showPrivacyList != null && !"".equals(GdInit.showPrivacyList)){
                            Bundle bundle = new Bundle();
                            bundle.putString("showList",GdInit.showPrivacyList);
                            fragment.setArguments(bundle);
                        }
                        // Allows the add even after the activity saved its state, at the risk of
                        // losing it on restore.
                        GdInit.fragmentManager.beginTransaction().add(fragment, "dysdk_privacy_fragment").commitAllowingStateLoss();
                    }
                } else {
                    init(activity, context);
                }
            }
        }, 500);

    }

    public static void onRequestPermissionsResult(Activity activity,
                                                  int requestCode, String[] permissions, int[] grantResults) {

        // Matches the code passed to requestPermissions in init. Results with other codes are
        // ignored and do not finish.
        if (requestCode == 235) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // Either a denial or a rationale-worthy state for READ_PHONE_STATE clears
                        // sdkPhonePermission. Nothing here sets it back to true.
                        GdInit.sdkPhonePermission = false;
                    }
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                            GdInit.sdkPhonePermission = false;
                        }
                    }
                }
                // Each answered permission is dropped from the shared static list.
                permissionList.remove(permissions[i]);
            }

            // Finishes after every handled result regardless of grants. onSplashFinishCallback
            // rechecks the real storage permission itself.
            onSplashFinishCallback(activity);
        }
    }

    private static void init(final Activity activity, final Context context) {
        // 每次重新收集，不保留上次未申请或已授予的权限
        permissionList.clear();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // On API 29 and later this step skips READ_PHONE_STATE, though metadata or the extra
            // list can still add it.
            if (android.os.Build.VERSION.SDK_INT <= 28) {
                if (!permissionList.contains(Manifest.permission.READ_PHONE_STATE) && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.READ_PHONE_STATE);
                }
            }
            //写入外部存储（sd卡）
            if (!permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            String requestPermissions = GdInit.getApplicationMataData(context).getString("requestPermissions","");
            if(!TextUtils.isEmpty(requestPermissions)) {
                String[] permissions = requestPermissions.split("@");
                if(permissions.length > 0) {
                    for(String permission : permissions){
                        if(!permissionList.contains(permission) && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(permission);
                        }
                    }
                }
            }

            //额外权限
            if(GdInit.addPermissionList.length > 0) {
                // The same duplicate and granted filters apply here. GdInit.addPermissionList must
                // be non-null, since its length is read just above.
                for(String permission : GdInit.addPermissionList){
                    if(!permissionList.contains(permission) && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                        permissionList.add(permission);
                    }
                }
            }
            // Removals run after every source is merged, so READ_PHONE_STATE is dropped even when
            // metadata or the extra list supplied it.
            if (permissionList.size() > 0) {
                Log.i("dysdk", "permissionList1:"+permissionList.toString());
                // For example, with topGameId 3 and the list [READ_PHONE_STATE,
                // WRITE_EXTERNAL_STORAGE], only WRITE_EXTERNAL_STORAGE is left to request.
                if(permissionList.contains(Manifest.permission.READ_PHONE_STATE) && GdInit.topGameId >= 3){
                    //topGameId >= 3 时不申请READ_PHONE_STATE权限
                    permissionList.remove(Manifest.permission.READ_PHONE_STATE);
                }
                if(GdInit.channelId == 18 && permissionList.contains(Manifest.permission.READ_PHONE_STATE)){
                    //渠道18不申请READ_PHONE_STATE权限
                    permissionList.remove(Manifest.permission.READ_PHONE_STATE);
                }

                Log.i("dysdk", "permissionList2:"+permissionList.toString());
                // The removals can leave this array empty, and the length check below then routes
                // to finish.
                String[] permissions = permissionList.toArray(new String[]{});

                //距上次申请超过配置的间隔小时数才再次申请权限
                long current_time = System.currentTimeMillis();
                // Defaults to 0, so with no stored request the elapsed time is the full current
                // epoch time and the interval check passes.
                long request_permission_time = GdInit.sharedPreferences.getLong("request_permission_time", 0);
                // The default of 0 hours lets every launch qualify. With 24, the limit is
                // 24*60*60*1000 = 86,400,000 ms, so a request stored 23 hours ago is not repeated
                // and the flow finishes. The 60L keeps the product in long arithmetic.
                int permission_interval_hour = GdInit.getApplicationMataData(context).getInt("requestPermissionIntervalHour", 0);
                boolean is_request_permission = GdInit.getApplicationMataData(context).getBoolean("isRequestPermission", true);
                // All three must hold: the interval has elapsed, isRequestPermission is not false,
                // and something is left to ask.
                if ((current_time - request_permission_time) > (permission_interval_hour * 60L * 60 * 1000) && is_request_permission && permissions.length > 0) {
                    Log.i("dysdk", "requestPermissions");
                    // Finishing moves to onRequestPermissionsResult. The time is saved right after
                    // asking, so a later launch within the interval skips the prompt even if this
                    // one is never answered.
                    activity.requestPermissions(permissions, 235);
                    GdInit.sharedPreferences.edit().putLong("request_permission_time", current_time).apply();
                } else {
                    onSplashFinishCallback(activity);
                }
            } else {
                onSplashFinishCallback(activity);
            }
        } else {
            // Below API 23 permissions are granted at install time, so the flow finishes directly.
            onSplashFinishCallback(activity);
        }
    }

    private static void onSplashFinishCallback(Activity activity){
        // Starts true so that below API 23 the switch file is always checked.
        boolean has_storage_permission = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                has_storage_permission = false;
            }
        }
        Log.i("dysdk", "call GdSplashActivity.isWriteLogToFile method, has_storage_permission:" + has_storage_permission);
        //仅在有存储权限时读取日志开关文件
        if (has_storage_permission) {
            isWriteLogToFile();
        }
        splashCallback.onFinish();
    }

    private static void isWriteLogToFile() {
        try {
            // The path lookup is inside the try, so any exception here is logged and the callback
            // still runs afterwards.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            File file = new File(path + "GD_DEBUG_SWITCH");//读取日志文件开关配置
            // Only a present file changes the flag; absence leaves the previous value.
            if (file.exists()) {
                GdInit.isWriteLogToFile = true;
            }
        } catch (Exception e) {
            Log.e("dysdk", "call GdSplashActivityNew.isWriteLogToFile method, ex:"+e.toString());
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
