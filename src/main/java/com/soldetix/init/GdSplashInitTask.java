/*
 * A TimerTask that posts an "init" request through HttpHelper, adding "&first=1" while
 * GdInit.isFrist is set. The response callback sets GdSplashActivity.isCpSdkInitFinish to true for
 * every response. When the HTTP code is 0, the JSON "code" is 1 and isFrist is set, it stores the
 * returned "did", writes isFrist as false and calls GdInit.initPostData.
 */
package com.soldetix.init;

import android.content.Context;

import com.soldetix.init.bean.HttpBean;
import com.soldetix.init.utils.HttpCallbackListener;
import com.soldetix.init.utils.HttpHelper;

import java.util.TimerTask;

import org.json.JSONObject;

final class GdSplashInitTask extends TimerTask {

    final Context context;

    GdSplashInitTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {

        String params = "";
        if (GdInit.isFrist)
            params += "&first=1";

        HttpHelper.getInstance().post("init", params, new HttpCallbackListener() {

            @Override
            public void callback(HttpBean bean) {
                GdSplashActivity.isCpSdkInitFinish = true;
                if (bean.getCode() == 0) {
                    try {
                        // If parsing fails or "result" is missing, the exception is printed and
                        // preferences are left unwritten, so the stored isFrist stays true.
                        JSONObject obj = new JSONObject(bean.getReturnData());
                        if (obj.optInt("code", 0) == 1) {
                            if (GdInit.isFrist) {
                                String did = obj.getJSONObject("result").optString("did", "");
                                GdInit.sharedPreferences.edit().putBoolean("isFrist", false).putString("my_imei_data", did).apply();
                                GdInit.infoBean.setImeiId(did);
                                GdInit.initPostData(context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
