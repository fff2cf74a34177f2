// Stand-in for the vivo union SDK entry point (com.vivo.unionsdk.open.VivoUnionSDK): sign-in, real-name,
// billing and exit services kept in this process; tests may set its fields.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VivoUnionSDK {
    public static Context context;
    public static String appId;
    public static VivoConfigInfo configInfo;
    public static boolean privacyAgreed;
    public static String channelInfo = "";

    public static VivoAccountCallback accountCallback;
    /** false: the account is taken away, so login cancels. */
    public static boolean accountAvailable = true;
    public static String userName;
    public static String openId;
    public static String openToken;

    public static boolean realNameQueryFails;
    public static boolean realNamed = true;
    public static int age = 18;
    public static int fillRealNameStatus = 1;

    public static VivoRoleInfo roleInfo;

    /** Set by a test to make the next payV2 pay. */
    public static boolean payNext;
    public static VivoPayInfo lastPayInfo;
    public static MissOrderEventHandler missOrderHandler;
    public static final Map<String, List<OrderResultInfo>> missedOrders = new HashMap<String, List<OrderResultInfo>>();
    public static final List<List<String>> reportedOrders = new ArrayList<List<String>>();
    private static int orderSeq;

    public static void initSdk(Context ctx, String id, boolean debug, VivoConfigInfo info) {
        context = ctx.getApplicationContext();
        appId = id;
        configInfo = info;
        privacyAgreed = info.passPrivacy;
    }

    public static void onPrivacyAgreed(Context ctx) {
        privacyAgreed = true;
    }

    public static void getChannelInfo(ChannelInfoCallback callback) {
        callback.onReadResult(channelInfo);
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        if (accountCallback == null) {
            return;
        }
        if (!accountAvailable) {
            accountCallback.onVivoAccountLoginCancel();
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences("vivo_union_account", Context.MODE_PRIVATE);
        openId = sp.getString("openId", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("openId", openId).apply();
        }
        // Unlike the SDK, no vivo account sign-in takes place: openId is a random id kept in this
        // app's preferences, and the token is 24 fresh random bytes on each login.
        userName = "vivo_" + openId.substring(0, 8);
        byte[] token = new byte[24];
        new SecureRandom().nextBytes(token);
        openToken = Base64.encodeToString(token, Base64.NO_WRAP);
        accountCallback.onVivoAccountLogin(userName, openId, openToken);
    }

    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        if (realNameQueryFails) {
            callback.onGetRealNameInfoFailed();
        } else {
            callback.onGetRealNameInfoSucc(realNamed, age);
        }
    }

    public static void fillRealNameInfo(Activity activity, FillRealNameCallback callback) {
        // No real-name form is shown, unlike the SDK: the status a test put in fillRealNameStatus
        // is reported at once, and 0 or 1 marks the user as real-named.
        if (fillRealNameStatus == 0 || fillRealNameStatus == 1) {
            realNamed = true;
        }
        callback.onRealNameStatus(fillRealNameStatus);
    }

    public static void reportRoleInfo(VivoRoleInfo info) {
        roleInfo = info;
    }

    public static void payV2(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        lastPayInfo = info;
        // No payment screen is shown, unlike the SDK: the result comes at once, -1 unless a test
        // set payNext, and each paid order stays in missedOrders under extUid until
        // reportOrderComplete names its transNo.
        if (!payNext) {
            callback.onVivoPayResult(-1, null);
            return;
        }
        payNext = false;
        String transNo = "VT" + System.currentTimeMillis() + (++orderSeq);
        OrderResultInfo order = new OrderResultInfo(info.cpOrderNo, transNo, info.orderAmount);
        String uid = info.extUid == null ? "" : info.extUid;
        List<OrderResultInfo> orders = missedOrders.get(uid);
        if (orders == null) {
            orders = new ArrayList<OrderResultInfo>();
            missedOrders.put(uid, orders);
        }
        orders.add(order);
        callback.onVivoPayResult(0, order);
    }

    public static void registerMissOrderEventHandler(Context ctx, MissOrderEventHandler handler) {
        missOrderHandler = handler;
    }

    public static void queryMissOrderResult(String uid) {
        List<OrderResultInfo> orders = missedOrders.get(uid);
        if (missOrderHandler != null && orders != null && !orders.isEmpty()) {
            missOrderHandler.process(new ArrayList<OrderResultInfo>(orders));
        }
    }

    public static void reportOrderComplete(List<String> transNos, boolean isReOrder) {
        reportedOrders.add(new ArrayList<String>(transNos));
        for (List<OrderResultInfo> orders : missedOrders.values()) {
            for (Iterator<OrderResultInfo> it = orders.iterator(); it.hasNext(); ) {
                if (transNos.contains(it.next().getTransNo())) {
                    it.remove();
                }
            }
        }
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
