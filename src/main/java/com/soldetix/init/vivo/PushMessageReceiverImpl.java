/*
 * Receives vivo push broadcasts and only logs each new registration id; Init reads the id from
 * PushClient itself.
 */
package com.soldetix.init.vivo;

import android.content.Context;

import com.soldetix.init.utils.LogUtil;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/*
vivo 推送的广播接收器
 */
public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    @Override
    public void onReceiveRegId(Context context, String regId) {
        LogUtil.e("PushMessageReceiverImpl onReceiveRegId is called. " + "vivo push regId:" + regId);
    }

}
