// Stand-in for the vivo push SDK client (com.vivo.push.PushClient): keeps a regId made on this device
// and sends it to the app's own push receiver when push is turned on.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {
    private static PushClient instance;

    public final Context context;
    public boolean initialized;
    public boolean pushOn;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public void initialize() throws VivoPushException {
        if (context == null) {
            throw new VivoPushException("PushClient needs a context");
        }
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!initialized) {
            listener.onStateChanged(1);
            return;
        }
        pushOn = true;
        listener.onStateChanged(0);
        Intent intent = new Intent("com.vivo.pushclient.action.RECEIVE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("regId", getRegId());
        context.sendBroadcast(intent);
    }

    public String getRegId() {
        if (!pushOn) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
        String regId = sp.getString("regId", null);
        if (regId == null) {
            // The regId is a random value made and kept on this device, not one issued by vivo's
            // push service as in the SDK.
            regId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("regId", regId).apply();
        }
        return regId;
    }
}
