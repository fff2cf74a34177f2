// Stand-in for the MSA OAID SDK's entry point (com.bun.miitmdid): hands out the device's advertising id,
// made once and kept on the device.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    private static final int RESULT_DELIVERED = 0;

    /**
     * Stored random UUID here; the MSA SDK reads the device OAID.
     */
    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        SharedPreferences store = context.getApplicationContext().getSharedPreferences("msa_mdid", Context.MODE_PRIVATE);
        String id = store.getString("oaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString("oaid", id).commit();
        }
        final String oaid = id;
        listener.onResult(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return RESULT_DELIVERED;
    }
}
