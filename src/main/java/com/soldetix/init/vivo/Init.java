/*
 * Connects a game to the vivo union SDK and vivo push. appCreate reads manifest metadata,
 * configures the SDK, registers missed-order handling and turns on push. activityCreate registers
 * the account callback that turns a vivo login into a LoginInfoBean for the game. gameLogin runs
 * start-up lazily: it shows the splash and privacy flow, stores the consent, may request
 * permissions, then startInitRequest calls GdInit.initSdk and on success calls gameLogin again to
 * open the vivo login. Static fields (initState, mUid, mRegId, sharedPreferences,
 * loginCallbackListener) carry state between these steps, so appCreate must run before any method
 * that reads appId or sharedPreferences.
 */
package com.soldetix.init.vivo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.soldetix.init.GdInit;
import com.soldetix.init.GdSplashActivity;
import com.soldetix.init.bean.HttpBean;
import com.soldetix.init.bean.LoginInfoBean;
import com.soldetix.init.bean.PurchaseBean;
import com.soldetix.init.bean.ReportingLogBean;
import com.soldetix.init.utils.CallbackListener;
import com.soldetix.init.utils.FcmCallbackListener;
import com.soldetix.init.utils.HttpCallbackListener;
import com.soldetix.init.utils.HttpHelper;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.LoginCallbackListener;
import com.soldetix.init.utils.LogoutCallbackListener;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.FillRealNameCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道闪屏/登录/支付等入口类
 */

public class Init {

    /**
     * Taken from the "app_id" metadata with its first character removed in appCreate; sent in SDK
     * init, the signature request and VivoPayInfo.
     */
    private static String appId = "";
    /**
     * Read from the "cp_id" metadata and sent only in the checkpay request built by checkOrder.
     */
    private static String cpId = "";
    /**
     * Request code for the permission request in initCpSdk; onRequestPermissionsResult matches it
     * to continue initialisation.
     */
    private static final int REQUEST_CODE = 235;

    /**
     * Day-level key in yyyyMMdd form; showFloatView compares it with the stored gift time, so one
     * stored date hides the float for that whole calendar day.
     */
    public final static SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);//时间格式

    /**
     * Assigned in appCreate, or lazily in onPurchase; holds privacy_pass, VIVO_TRANS_NO and the
     * gift counters. showFloatView reads it without a null check, so appCreate must have run
     * first.
     */
    public static SharedPreferences sharedPreferences;//用于存储变量
    /**
     * Filled asynchronously by getChannelInfo and stays null until that callback fires;
     * startInitRequest posts it only when non-empty.
     */
    private static String channelInfo;// 广告信息

    /**
     * Saved by gameLogin so that the account callback from activityCreate, and the second
     * gameLogin call made by startInitRequest, can reach the game.
     */
    private static LoginCallbackListener loginCallbackListener;// 登录回调监听器
    private static final boolean PRIVACY_EXIT = true;
    /**
     * Push registration id, set only after turnOnPush reports state 0; a login that completes
     * before that sends an empty regId.
     */
    private static String mRegId = "";

    /**
     * 当前登录的vivo账号openId
     */
    private static String mUid = "";

    /**
     * A value of -1, the preference default, means the count is unknown and makes showFloatView
     * ask the server; 7 or more stops the float.
     */
    public static int giftNum;// 礼包领取个数
    /**
     * Stored as yyyyMMdd; when it equals today, showFloatView shows nothing.
     */
    public static String giftTime;// 礼包领取时间
    /**
     * Non-null once the float is built, which makes later showFloatView calls return at once; this
     * class never sets it back to null.
     */
    public static Floating mFloating;// 悬浮窗

    /**
     * Goes from unInited to initing in gameLogin, then to initSucc or initFail in
     * startInitRequest; initFail lets a later gameLogin start the flow again.
     */
    private static InitState initState = InitState.unInited;// 初始化状态

    /**
     * Last role and server ids from gameLog, passed to the page opened by showPrivilege.
     */
    private static String playerId = "";
    private static String serverId = "";
    /**
     * Only ever set to true, by checkStartFromGameCenter; it is never reset within this class.
     */
    public static boolean isFromGameCenter = false;// 是否从游戏中心进入游戏

    /**
     * Start-up states that gameLogin uses to pick between logging in, starting initialisation, or
     * refusing while initialisation is running.
     */
    private enum InitState {
        //初始化进行状态
        unInited,//非初始化
        initing,//正在初始化
        initSucc,//初始化成功
        initFail,//初始化失败
    }

    /**
     * AppCreate内调用, 用于获取开发者服务端提供, 如云控等相关参数
     *
     * @param application
     */
    public static void appCreate(final Context application) {
        // start init
        sharedPreferences = application.getSharedPreferences("dysdk_SDKINFO", Context.MODE_PRIVATE);
        // Both keys must be present: getString gives null for a missing key and substring would
        // then throw. A stored app_id of "x12345" becomes "12345".
        Bundle bundle = GdInit.getApplicationMataData(application);
        appId = bundle.getString("app_id").substring(1);
        cpId = bundle.getString("cp_id");

        // 将配置参数设置到SDK
        VivoConfigInfo vivoConfigInfo = new VivoConfigInfo();
        // 如果游戏本身有开设提示隐私弹框则设成true，否则设成false
        vivoConfigInfo.setPassPrivacy(sharedPreferences.getBoolean("privacy_pass", false));
        // The privacy flag is false on a first launch and true once gameLogin's splash flow has
        // stored privacy_pass.
        VivoUnionSDK.initSdk(application, appId, false, vivoConfigInfo);

        // 获取渠道信息。
        VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
            @Override
            public void onReadResult(String channel) {
                //渠道信息，游戏可忽略
                channelInfo = channel;
            }
        });

        // 查询补单，游戏启动的时候请调用此方法
        VivoUnionSDK.registerMissOrderEventHandler(application, new MissOrderEventHandler() {
            // Each element is cast to OrderResultInfo and only its transaction number is kept; all
            // numbers are then reported in one batch.
            @Override
            public void process(List transNos) {
                List<String> transList = new ArrayList<String>();
                for (int i = 0; i < transNos.size(); i++) {
                    OrderResultInfo orderInfo = (OrderResultInfo) transNos.get(i);
                    transList.add(orderInfo.getTransNo());
                }
                // Passes isReOrder as true, unlike the fallback report in onPurchase, which passes
                // false.
                VivoUnionSDK.reportOrderComplete(transList, true);
            }
        });
        // Initialisation errors are caught and printed so that turnOnPush below still runs.
        try {
            PushClient.getInstance(application.getApplicationContext()).initialize();
        } catch (VivoPushException e) {
            e.printStackTrace();
        }
        //turn on push
        PushClient.getInstance(application.getApplicationContext()).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // Only state 0 is treated as success; any other state leaves mRegId as it was.
                if (state == 0) {
                    mRegId = PushClient.getInstance(application.getApplicationContext()).getRegId();
                    LogUtil.i("Push regId= " + mRegId);
                }
            }
        });

        LogUtil.i("call Init.appCreate method, vivo appId:" + appId + ",cpId:" + cpId);
    }

    /**
     * attachBaseContext实现内调用
     *
     * @param base context
     */
    public static void attachBaseContext(Context base) {
        LogUtil.i("call Init.attachBaseContext method");
    }

    /**
     * activity 绑定的application被初始化后，在activityCreate中调用，用于完成其他初始化操作
     *
     * @param activity
     */
    public static void activityCreate(final Activity activity) {
        LogUtil.i("call Init.activityCreate method");
        //start sdk
        checkStartFromGameCenter(activity, activity.getIntent());
        // The callback is registered again on every activityCreate call, using the activity passed
        // in.
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String username, String openId, String openToken) {
                // Both openId and openToken must be non-empty; otherwise the callback does nothing
                // and the game listener is not called.
                if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(openToken)) {
                    mUid = openId;
                    LoginInfoBean bean = new LoginInfoBean();
                    try {
                        // Status 0 marks success. The token is URL-encoded as UTF-8 inside the
                        // JSON data. If building the data fails, the status becomes 1, a toast is
                        // shown, and the listener still gets the bean.
                        bean.setStatus(0);
                        JSONObject object = new JSONObject();
                        object.put("opentoken", URLEncoder.encode(openToken, "UTF-8"));
                        object.put("regId", mRegId);
                        bean.setData(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "登录解析数据异常:" + e.getMessage(), Toast.LENGTH_LONG).show();
                        bean.setStatus(1);
                    }
                    // Null when gameLogin has never been called, in which case the login result is
                    // not passed on.
                    if (loginCallbackListener != null) {
                        loginCallbackListener.callback(bean);
                    }
                    // 调用获取实名信息接口，判断用户是否实名制，该方法不可以在用户未登录的情况下调用
                    VivoUnionSDK.getRealNameInfo(activity, new VivoRealNameInfoCallback() {
                        @Override
                        public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                            // The age argument is ignored; only a false real-name status leads to
                            // the fill-in screen.
                            boolean checkRealNameStatus = isRealName;
                            // 若返回实名制状态为false, 游戏应调用填写实名信息接口
                            if (!checkRealNameStatus) {
                                // 调用后会使用vivo SDK内置的实名信息填报界面
                                VivoUnionSDK.fillRealNameInfo(activity, new FillRealNameCallback() {
                                    @Override
                                    public void onRealNameStatus(int status) {
                                        // 游戏根据status决定下一步操作
                                        switch (status) {
                                            // Status codes 0 to 5 each show their own toast; any
                                            // other code is ignored.
                                            case 0:
                                                // 已经实名制
                                                Toast.makeText(activity, "用户已实名制", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 1:
                                                // 实名制成功
                                                Toast.makeText(activity, "实名制成功", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 2:
                                                // 实名制失败
                                                Toast.makeText(activity, "实名制失败", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 3:
                                                // 未知
                                                Toast.makeText(activity, "实名状态未知", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 4:
                                                // APK更新
                                                Toast.makeText(activity, "apk版本不支持，请去应用商店更新vivo服务安全插件", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 5:
                                                // 非vivo手机
                                                Toast.makeText(activity, "非vivo手机不支持", Toast.LENGTH_SHORT).show();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onGetRealNameInfoFailed() {
                            // 获取用户实名信息失败，强制重启
                            GdInit.reOpenGame(activity, "防沉迷提示", "获取防沉迷信息失败，正在尝试重启游戏！");
                        }
                    });



                }
            }

            @Override
            public void onVivoAccountLogout(int flag) {
                mUid = "";// 退出登录，则置空
                // Forwards the logout to the listener stored by setAppLogoutListener, if there is
                // one.
                if (GdInit.appLogoutListener != null) {
                    GdInit.appLogoutListener.callback();
                }
            }

            @Override
            public void onVivoAccountLoginCancel() {

            }
        });

    }

    /**
     * Activity onDestroy方法内调用
     *
     * @param activity
     */
    public static void onDestroy(Activity activity) {
        // Only logs. The pause, start, restart, resume and stop hooks below do the same.
        LogUtil.i("call Init.onDestroy method");
    }

    /**
     * Activity onPause方法内调用
     *
     * @param activity
     */
    public static void onPause(Activity activity) {
        LogUtil.i("call Init.onPause method");
    }

    /**
     * Activity onStart方法内调用
     *
     * @param activity
     */
    public static void onStart(Activity activity) {
        LogUtil.i("call Init.onStart method");
    }

    /**
     * Activity onRestart方法内调用
     *
     * @param activity
     */
    public static void onRestart(Activity activity) {
        LogUtil.i("call Init.onRestart method");
    }

    /**
     * Activity onResume方法内调用
     *
     * @param activity
     */
    public static void onResume(Activity activity) {
        LogUtil.i("call Init.onResume method");
    }

    /**
     * Activity onStop方法内调用
     *
     * @param activity
     */
    public static void onStop(Activity activity) {
        LogUtil.i("call Init.onStop method");
    }

    /**
     * Activity onKeyDown方法内调用
     *
     * @param activity
     * @param keyCode  {@link android.view.KeyEvent#getKeyCode()}
     * @param event    {@link KeyEvent}
     * @return
     */
    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        LogUtil.i("call Init.onKeyDown method");
        // The back key is always consumed and opens the SDK exit dialog; other keys return false
        // so the activity handles them itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//退回键
            quitTip(activity);
            return true;
        }
        return false;
    }

    /**
     * Activity onWindowFocusChanged方法内调用
     *
     * @param activity
     * @param hasFocus 是否有焦点
     */
    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        // Only logs.
        LogUtil.i("call Init.onWindowFocusChanged method");
    }

    /**
     * Activity onActivityResult方法内调用
     *
     * @param activity
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only logs; permission results come through onRequestPermissionsResult.
        LogUtil.i("call Init.onActivityResult method");
    }

    /**
     * Activity onNewIntent方法内调用
     *
     * @param activity
     * @param intent   {@link Intent}
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        LogUtil.i("call Init.onNewIntent method");
        // Lets a relaunch from the game center set isFromGameCenter even when the activity already
        // exists.
        checkStartFromGameCenter(activity, intent);
    }

    /**
     * Activity onConfigurationChanged方法内调用
     *
     * @param activity
     * @param newConfig {@link android.content.res.Configuration}
     */
    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        LogUtil.i("call Init.onConfigurationChanged method");
    }

    /**
     * Activity onSaveInstanceState方法内调用
     *
     * @param activity
     * @param outState {@link Bundle}
     */
    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        LogUtil.i("call Init.onSaveInstanceState method");
    }

    /**
     * Activity onRequestPermissionsResult方法内调用
     *
     * @param activity
     * @param requestCode  The request code passed to requestPermissions.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.i("call Init.onRequestPermissionsResult method, requestCode:" + requestCode);
        // Grant results are not checked, so a denied permission still continues initialisation;
        // results that arrive after initSucc are ignored.
        if (requestCode == REQUEST_CODE && initState != InitState.initSucc) {
            startInitRequest(activity);
        }

    }

    /**
     * 游戏控制是否显示防沉迷弹框时调用, 由于防沉迷逻辑要屏蔽掉客户端的相关弹框, 所以记得使用callback反馈给游戏Sdk登录是否是沉迷状态
     *
     * @param activity
     * @param listener fcm状态回调接口
     */
    public static void gameShowFcm(Activity activity, FcmCallbackListener listener) {
        LogUtil.i("call Init.gameShowFcm method");
        //0:非沉迷设备，1：沉迷设备
        listener.callback(0);
    }

    /**
     * 开始支付时调用
     *
     * @param activity
     */
    public static void gamePurchase(final Activity activity, final PurchaseBean purchaseBean) {
        LogUtil.i("call Init.gamePurchase method");
        JSONObject object = new JSONObject();
        // Converted to fen by multiplying by 100, e.g. an integer amount of 6 becomes "600"; the
        // same string goes into the signature request and VivoPayInfo.
        final String amount = String.valueOf(purchaseBean.getAmount() * 100);
        try {
            // Asks the server for a payment signature; the fields match those set on VivoPayInfo
            // below, including the literal balance 0 and party value.
            object.put("gdtype", "getpaysign");
            object.put("appId", appId);
            object.put("cpOrderNumber", purchaseBean.getOrderId());
            object.put("extInfo", purchaseBean.getCallback());
            object.put("notifyUrl", "https://pay.example/checkpay/vivo");
            object.put("orderAmount", amount);
            object.put("productDesc", purchaseBean.getGoodsName());
            object.put("productName", purchaseBean.getGoodsName());
            object.put("balance", 0);
            object.put("vip", purchaseBean.getVipLevel());
            object.put("level", purchaseBean.getLevel());
            object.put("party", "无");
            object.put("roleId", purchaseBean.getPlayerId());
            object.put("roleName", purchaseBean.getPlayerName());
            object.put("serverName", purchaseBean.getServerName());
            // The JSON goes to the server as a single form field named data.
            String data = "&data=" + object.toString();

            HttpHelper.getInstance().post("checklogin", data, new HttpCallbackListener() {
                @Override
                public void callback(HttpBean bean) {
                    // Code 0 on the HTTP bean means the request went through; the server JSON must
                    // then have code 1. Every other outcome shows the same signature-failure
                    // toast.
                    if (bean.getCode() == 0) {
                        try {
                            JSONObject responseObject = new JSONObject(bean.getReturnData());
                            int code = responseObject.getInt("code");
                            if (code == 1) {
                                // optString gives "" when "result" is missing, and that empty
                                // signature is still passed to payV2.
                                String sign = responseObject.optString("result", "");

                                VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
                                        .setAppId(appId)  // appid
                                        .setCpOrderNo(purchaseBean.getOrderId())  // cp订单号
                                        .setExtInfo(purchaseBean.getCallback())  // cp透传参数
                                        .setNotifyUrl("https://pay.example/checkpay/vivo")  // cp通知地址
                                        .setOrderAmount(amount)  // 金额，以分为单位
                                        .setProductDesc(purchaseBean.getGoodsName())  // cp描述
                                        .setProductName(purchaseBean.getGoodsName())  // cp名字
                                        .setBalance("0")
                                        .setVipLevel(purchaseBean.getVipLevel()) //vip等级
                                        .setRoleLevel(purchaseBean.getLevel()) //角色等级
                                        .setParty("无") //工会名
                                        .setRoleId(purchaseBean.getPlayerId())  // 角色id
                                        .setRoleName(purchaseBean.getPlayerName())// 角色名字
                                        .setServerName(purchaseBean.getServerName())  // 服务器名字
                                        .setVivoSignature(sign) // 必要签名参数
                                        .setExtUid(mUid) // 帐号一致性校验
                                        .build();

                                VivoUnionSDK.payV2(activity, vivoPayInfo, new VivoPayCallback() {
                                    @Override
                                    public void onVivoPayResult(int returnCode, OrderResultInfo orderResultInfo) {
                                        // Only return code 0 is handled. Its transaction number is
                                        // appended to the "@"-joined list in preferences, e.g. a
                                        // stored "T1" plus a new "T2" gives "T1@T2", and
                                        // onPurchase later reports and clears the list. Other
                                        // codes store nothing and tell the game nothing.
                                        if (returnCode == 0) {
                                            String tansNo = orderResultInfo.getTransNo();
                                            if (sharedPreferences != null && !TextUtils.isEmpty(tansNo)) {
                                                String str = sharedPreferences.getString("VIVO_TRANS_NO", "");
                                                if (!TextUtils.isEmpty(str)) {
                                                    tansNo = str + "@" + tansNo;
                                                }
                                                sharedPreferences.edit().putString("VIVO_TRANS_NO", tansNo).apply();
                                            }
                                        }
                                    }
                                });
                            } else {
                                showToast(activity);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(activity);
                        }
                    } else {
                        showToast(activity);
                    }
                }
            });
        } catch (JSONException e) {
            // Errors while building the request JSON show the same toast as a failed signature
            // request.
            e.printStackTrace();
            showToast(activity);
        }

    }

    /**
     * 用户点击游戏内的登录按钮时调用
     *
     * @param activity
     * @param listener 登录回调接口
     */
    public static void gameLogin(final Activity activity, final LoginCallbackListener listener) {
        LogUtil.i("call Init.gameLogin method");
        // Stored before any branch so that the login reached after an asynchronous initialisation
        // still reports to this listener.
        loginCallbackListener = listener;
        // The login is posted to the activity's UI thread, whichever thread gameLogin is called
        // from.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VivoUnionSDK.login(activity);
                    }
                });
            }
        };
        // initSucc opens the login at once. unInited or initFail starts the splash flow. While
        // initing, the call only shows a toast, though the listener has already been replaced.
        if (initState == InitState.initSucc) {
            runnable.run();
        } else {
            if (initState != InitState.initing) {
                initState = InitState.initing;
                // onFinish reports privacy consent, saves privacy_pass so the next appCreate
                // passes true, then runs initCpSdk, which leads to startInitRequest and a second
                // gameLogin that finds initSucc. If the splash never finishes, the state stays
                // initing.
                GdSplashActivity.onCreate(activity, activity, new GdSplashActivity.Callback() {
                    @Override
                    public void onFinish() {
                        //游戏开始接触联网后，调用此方法
                        VivoUnionSDK.onPrivacyAgreed(activity);
                        if (sharedPreferences != null) {
                            sharedPreferences.edit().putBoolean("privacy_pass", true).apply();
                        }
                        initCpSdk(activity);
                    }
                });
            } else {
                Toast.makeText(activity, "努力初始化中，请稍后!", Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * 登录成功时调用, 由于游戏登录成功后需要调用登录验证等操作, 所以游戏Sdk无法监听到这个点, 如果游戏对于登录验证的流程在游戏Sdk收到登录回调之前, 那么要调用这个方法
     *
     * @param activity
     */
    public static void onLoginSucc(Activity activity) {
        LogUtil.i("call Init.onLoginSucc method");
        // Missed orders are queried only for a known openId, which the account callback sets.
        if(!TextUtils.isEmpty(mUid)){
            VivoUnionSDK.queryMissOrderResult(mUid);
        }
    }
    /**
     * 用户点击游戏内的登出按钮时调用
     *
     * @param activity
     * @param listener 登出回调接口
     */
    public static void gameLogout(Activity activity, LogoutCallbackListener listener) {
        LogUtil.i("call Init.gameLogout method");
        // The game listener is called before the openId is cleared; no SDK logout is made here.
        listener.callback();
        mUid = "";
    }

    /**
     * 游戏日志统计接口
     *
     * @param activity
     * @param bean     {@link ReportingLogBean}
     */
    public static void gameLog(Activity activity, ReportingLogBean bean) {
        LogUtil.i("call Init.gameLog method");
        // Kept for showPrivilege, which passes them to its web page.
        serverId = bean.getServerId();
        playerId = bean.getPlayerId();
        final VivoRoleInfo vivoRoleInfo = new VivoRoleInfo(
                playerId, // 角色ID(必填）
                bean.getLevel(), // 游戏角色等级(必填）
                bean.getPlayerName(), // 游戏中角色的名称（必填）
                serverId,  // 角色所在服务器id（必填）
                bean.getServerName()   // 角色所在服务器名称（必填）
        );
        // Type 2 parses the level as an int, so a non-numeric level throws NumberFormatException,
        // and shows the float from level 7 up. Type 3 reports the role. Type 4 shows the float
        // only for the exact string "7". Other types do nothing, although the role info is built
        // for every call.
        switch (bean.getType()) {
            case 2:
                if (Integer.parseInt(bean.getLevel()) >= 7) {
                    showFloatView(activity);
                }
                break;
            case 3:
                // 上传角色信息
                VivoUnionSDK.reportRoleInfo(vivoRoleInfo);
                break;
            case 4:
                if ("7".equals(bean.getLevel())) {
                    showFloatView(activity);
                }
                break;
        }
    }

    /**
     * 核实登录时调用, 用于游戏Sdk向服务器发送登录验证等相关流程
     *
     * @param activity
     * @param status 0：成功，远程验证成功，1：失败，远程验证失败
     */
    public static void appVerified(Activity activity, int status) {
    }

    /**
     * Init.setLogoutListener方法内调用, 由于登出按钮有可能是渠道Sdk提供, 为保证回调唯一性, 建议使用游戏的退出按钮, 游戏Sdk的退出按钮将屏蔽掉
     *
     * @param activity
     * @param listener 登出回调接口
     */
    public static void setAppLogoutListener(Activity activity, LogoutCallbackListener listener) {
        LogUtil.i("call Init.setAppLogoutListener method");
        // Stored on GdInit, where onVivoAccountLogout reads it.
        GdInit.appLogoutListener = listener;
    }

    /**
     * 用于支付中若出现异常可在此方法中再次查询是否到账或在此方法中执行继续支付
     *
     * @param activity
     * @param requestType 请求类型
     */
    public static void onPurchase(Activity activity, int requestType) {
        // Opens the same preferences file as appCreate so that this method also works when
        // appCreate has not set the field.
        if(sharedPreferences == null){
            sharedPreferences = activity.getSharedPreferences("dysdk_SDKINFO", Context.MODE_PRIVATE);
        }
        String str = sharedPreferences.getString("VIVO_TRANS_NO","");
        if(TextUtils.isEmpty(str)){
            return;
        }
        // Splits the list that payV2 success builds, e.g. "T1@T2" gives T1 and T2. requestType is
        // not used.
        String[] transNos = str.split("@");

        List<String> transList = new ArrayList<String>();
        for(int i =0;i<transNos.length;i++){
            transList.add(transNos[i]);
        }
        //兜底请求查询 参数isReOrder传false
        VivoUnionSDK.reportOrderComplete(transList, false);
        // The list is cleared right after the report call, whatever the SDK does with it, so each
        // number is reported here only once.
        sharedPreferences.edit().putString("VIVO_TRANS_NO","").apply();
    }

    /**
     * 调用游戏内的退出框调用此方法
     *
     * @param activity
     */
    public static void appLogout(Activity activity) {
        LogUtil.i("call Init.appLogout method");
        quitTip(activity);
    }

    /**
     * One message is shared by every signature or request failure in gamePurchase.
     */
    private static void showToast(Activity activity) {
        Toast.makeText(activity, "获取签名失败，请重试！", Toast.LENGTH_SHORT).show();
    }

    /**
     * 退出提示框
     * @param activity
     */
    private static void quitTip(final Activity activity){
        LogUtil.i("call Init.quitTip method");
        // Confirming clears the openId and kills the process at once; cancelling leaves everything
        // as it was.
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitConfirm() {
                //确定退出游戏
                mUid = "";
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onExitCancel() {
                //取消退出
            }

        });
    }

    /**
     * Pay订单核实
     */
    private static void checkOrder(final OrderResultInfo bean, final boolean isReOrder){
        // Sends order details to the server for checking and reports the order complete only when
        // it confirms success; every other outcome, including JSON errors, is only logged or
        // ignored.
        JSONObject json = new JSONObject();
        try {
            json.put("gdtype", "checkpay");
            json.put("appId", appId);
            json.put("cpId", cpId);
            json.put("cpOrderNumber", bean.getCpOrderNumber());
            json.put("orderNumber", bean.getTransNo());//渠道的订单ID
            json.put("orderAmount", bean.getProductPrice());
            String data = "&data=" + json.toString();
            HttpHelper.getInstance().post("checklogin", data, new HttpCallbackListener() {
                @Override
                public void callback(HttpBean response) {
                    if (response.getCode() == 0) {
                        try {
                            JSONObject responseObject = new JSONObject(response.getReturnData());
                            int code = responseObject.getInt("code");
                            if (code == 1) {
                                // getJSONObject throws when jsonData is missing; the catch below
                                // then drops the check.
                                JSONObject jsonData = responseObject.getJSONObject("jsonData");
                                int respCode = jsonData.optInt("respCode");
                                String tradeStatus = jsonData.optString("tradeStatus");

                                //当respCode 200交易状态为0000 成功时 在进行上报成功 失败不上报 保证数据准确一致
                                if (respCode == 200 && tradeStatus.equals("0000")) {
                                    List<String> transNos = new ArrayList<String>();
                                    transNos.add(bean.getTransNo());
                                    VivoUnionSDK.reportOrderComplete(transNos, isReOrder);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 悬浮窗入口
     */
    public static void showPrivilege(){
        // A fragment is built on every call but added only when GdInit.checkFragmentsFromTag
        // returns true for the tag. It loads a bundled asset page sized 557 by 320 dp, converted
        // to px, and gets the ids from the last gameLog.
        WebViewDailogFragment fragment = new WebViewDailogFragment();
        if (GdInit.checkFragmentsFromTag("dysdk_webview_fragment")) {
            Bundle data = new Bundle();
            data.putString("webUrl", "file:///android_asset/vivo/index.html");
            data.putInt("close_show", 0);
            data.putInt("no_padding", 1);
            data.putInt("isBackgroundColor", 1);
            data.putInt("webWidth", GdInit.dip2px(557));
            data.putInt("webHeight", GdInit.dip2px(320));
            data.putString("playerId", playerId);
            data.putString("serverId", serverId);
            fragment.setArguments(data);
            GdInit.fragmentManager.beginTransaction().add(fragment, "dysdk_webview_fragment").commitAllowingStateLoss();

        }
    }
    /**
     * 显示悬浮按钮的方法
     */
    public static void showFloatView(final Context context) {
        //重复过滤
        if (mFloating != null) {
            return;
        }
        //礼包领取个数
        giftNum = sharedPreferences.getInt("dysdk_gift_num", -1);
        LogUtil.e("-------------giftNum:" + giftNum);
        // The -1 default passes this check and leads to the server fetch below.
        if (giftNum >= 7) {
            return;
        }
        long current = System.currentTimeMillis();
        // Today's date in the same yyyyMMdd form as the stored gift time.
        String today = date_format.format(current);
        //礼包领取时间
        giftTime = sharedPreferences.getString("dysdk_gift_time", "");
        LogUtil.e("-------------giftTime:" + giftTime);
        // A gift time equal to today hides the float until the date changes.
        if (today.equals(giftTime)) {
            return;
        }
        // An unknown count is fetched from the server. On code 1 the count and time are saved and
        // the method calls itself, which then uses the saved values; a missing gift_num is saved
        // as 0. A failed request saves nothing, so the next call asks again.
        if (giftNum < 0) {
            //检查礼包
            HttpHelper.getInstance().post("privilege", "&type=get&giftnum=0", new HttpCallbackListener() {
                @Override
                public void callback(HttpBean bean) {
                    if (bean.getCode() == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(bean.getReturnData());
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                JSONObject result = jsonObject.getJSONObject("result");
                                giftNum = result.optInt("gift_num", 0);
                                giftTime = result.optString("gift_time", "");
                                sharedPreferences.edit().putInt("dysdk_gift_num", giftNum).putString("dysdk_gift_time", giftTime).apply();

                                showFloatView(context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // Built from the context passed in, with the vivo_float drawable as its logo;
            // assigning mFloating blocks further builds.
            mFloating = new Floating.Builder()
                    .withActivity(context)
                    .logo(BitmapFactory.decodeResource(context.getResources(), R.drawable.vivo_float))
                    .defaultLocation(1)
                    .builer();
        }
    }
    /**
     * 初始化请求
     * @param context
     */
    public static void startInitRequest(final Activity context) {
        // Success sets initSucc, posts non-empty channel info to the "ad" endpoint, and calls
        // gameLogin again with the stored listener, which now logs in at once. Failure sets
        // initFail so a later gameLogin can retry; cancel leaves the state as it was.
        GdInit.initSdk(context, new CallbackListener() {
            @Override
            public void onSuccess(String s) {
                initState = InitState.initSucc;
                if (channelInfo != null && !"".equals(channelInfo)) {
                    Handler handler = new Handler();
                    HttpHelper.getInstance().post(handler, "ad", "&channelinfo=" + channelInfo);
                }
                gameLogin(context, loginCallbackListener);
            }

            @Override
            public void onFaild(String s) {
                initState = InitState.initFail;
            }

            @Override
            public void onCannel() {

            }
        });
    }

    /**
     * 给cp初始化SDK使用
     */
    private static void initCpSdk(Activity context) {
        // Runtime permissions exist only from API 23; older devices go straight to
        // startInitRequest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            //检查是否请求了权限
            long now = System.currentTimeMillis();
            //上次获取的时间
            long spLastTime = GdInit.sharedPreferences.getLong("request_permission_time", 0);
            //时间相隔的小时
            int requestPermissionIntervalHour = GdInit.getApplicationMataData(context).getInt("requestPermissionIntervalHour", 0);
            //是否开启获取权限
            boolean isRequestPermission = GdInit.getApplicationMataData(context).getBoolean("isRequestPermission", true);
            //超过间隔时间且开启获取权限时才请求, 否则直接初始化
            if (now - spLastTime > requestPermissionIntervalHour * 60 * 60 * 1000 && isRequestPermission) {
                // The result comes back through onRequestPermissionsResult, which then calls
                // startInitRequest; the timestamp is saved when the request is made.
                context.requestPermissions(permissions, REQUEST_CODE);
                //更新时间
                GdInit.sharedPreferences.edit().putLong("request_permission_time", now).apply();
            } else {
                startInitRequest(context);
            }
        } else {
            startInitRequest(context);
        }
    }

    /**
     * 判断是否从游戏中心入口启动game
     * @param activity
     * @param intent
     */
    private static void checkStartFromGameCenter(Activity activity, Intent intent) {
        // A null intent is ignored and the flag is left unchanged.
        if (intent == null) {
            return;
        }
        try {
            LogUtil.e(intent.getStringExtra("fromPackage"));
            // Compares the caller package extra with the vivo game center package; a match sets
            // the flag and shows a welcome toast.
            if ("com.vivo.game".equals(intent.getStringExtra("fromPackage"))) {
                isFromGameCenter = true;
                Toast.makeText(activity, "欢迎您从游戏中心来！！", Toast.LENGTH_SHORT).show();
            }
            Log.i("dysdk", "call Init.checkStartFromGameCenter method, isFromGameCenter:" + isFromGameCenter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
