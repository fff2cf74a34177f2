/*
 * Application subclass that, at process start, installs the crash handler, copies the app's
 * manifest meta-data into GdInit's static configuration fields and then hands control to the
 * channel's appCreate. A missing required key is only logged and leaves zero or null in GdInit,
 * while a manifest with no meta-data at all ends the process. setPermission separately lets the
 * game register extra permission names in GdInit.
 */
package com.soldetix.init;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.soldetix.init.oaid.ImeiOaidProviderHelper;
import com.soldetix.init.utils.CrashCatchHandler;

import java.util.Arrays;

public class GdApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Installed before any configuration is read, so exceptions thrown during the rest of
        // startup reach the handler.
        CrashCatchHandler.getInstance().init(this);
        //初始化
        Bundle data = GdInit.getApplicationMataData(this);
        if(data != null) {
            // Bundle.getInt yields 0 when the key is absent or holds a non-integer value, so 0 is
            // treated as missing; startup continues with 0 either way.
            GdInit.topGameId = data.getInt("topGameId");
            if (GdInit.topGameId == 0) {
                Log.e("dysdk", "缺少必要参数, 在application中添加<meta-data android:name=\"topGameId\" android:value=\"xxx\" />！");
            }

            //获取gameID
            GdInit.gameId = data.getInt("gameId");
            if (GdInit.gameId == 0) {
                Log.e("dysdk", "缺少必要参数, 在application中添加<meta-data android:name=\"gameId\" android:value=\"xxx\" />！");
            }
            //获取渠道id
            GdInit.channelId = data.getInt("channelId");
            if (GdInit.channelId == 0) {
                Log.e("dysdk", "缺少必要参数, 在application中添加<meta-data android:name=\"channelId\" android:value=\"xxx\" />！");
            }
            //获取渠道
            GdInit.channelName = data.getString("channelName");
            // getString without a default yields null when the key is absent or not a string, for
            // example a purely numeric android:value, which the manifest stores as a number.
            if (GdInit.channelName == null) {
                Log.e("dysdk", "缺少必要参数, 在application中添加<meta-data android:name=\"channelName\" android:value=\"xxx\" />！");
            }
            //SharedPref操作对象
            GdInit.sharedPreferences = this.getSharedPreferences("GD_LOGINFO", Context.MODE_PRIVATE);
            //获取渠道版本
            GdInit.channelVer = data.getString("channelVer","");

            GdInit.mainActivity = data.getString("mainActivity","");
            GdInit.oaidVer = data.getString("msaOaidVer","");
            //开发模式
            GdInit.mainRun = data.getString("mainRun","release");
            //是否展示隐私政策
            GdInit.isPrivacy = data.getBoolean("isShowPrivacy",true);
            //用户协议
            GdInit.privacyUseragreement = data.getString("userAgreementUrl", GdInit.privacyUseragreement);
            //隐私政策
            GdInit.privacyPrivacypolicy = data.getString("privacyUrl", GdInit.privacyPrivacypolicy);
            //隐私政策列表
            GdInit.showPrivacyList = data.getString("privacyList",
                    "存储权限：实现账号、图片的缓存和使用，图片的保存和分享；@@@@" +
                            "设备信息：读取设备唯一标识用于保护账号安全和福利发放；" );
            //第三方sdk列表
            GdInit.thirdSdkList = data.getString("thirdSdkList","");
            //是否写日志到文件
            GdInit.isWriteLogToFile = data.getBoolean("isWriteLogToFile", GdInit.isWriteLogToFile);

            // Only on API levels above 28. A cached OAID under my_oaid_data is reused, and the
            // helper is asked for one only when that entry is empty or absent.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                GdInit.oaid = GdInit.sharedPreferences.getString("my_oaid_data","");
                if (TextUtils.isEmpty(GdInit.oaid)){
                    ImeiOaidProviderHelper.getOaid(this);
                }
            }
            //渠道的 appCreate
            GdChannel.appCreate(this);
        }else{
            Log.e("dysdk","缺少<meta-data>参数, 请参考对接文档!");
            // Exits with status 0 right after logging, so nothing later in startup runs.
            System.exit(0);
        }
    }

    /**
     * 添加额外权限
     * @param strings 权限string组 格式为Manifest.permission.LOCATION(String变量)
     */
    public static void setPermission(String[] strings) {
        // Replaces any earlier list. Null is stored as well; only the log line is skipped.
        GdInit.addPermissionList = strings;
        if(strings != null) {
            Log.i("dysdk", "【cp call GdApplication.setPermission method, permissions:" + Arrays.toString(GdInit.addPermissionList) + "】");
        }
    }
}
