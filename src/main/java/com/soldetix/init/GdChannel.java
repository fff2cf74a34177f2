/*
 * Routes the game's SDK calls, both Activity lifecycle events and login, logout, purchase and
 * reporting requests, to the channel implementation selected by GdInit.channelName and
 * GdInit.channelVer. Each public method logs the call through LogUtil, then looks up a public
 * method of the same name with a fixed parameter list on the channel class by reflection and
 * invokes it. The class name is fixed when GdChannel is first loaded, so GdApplication must set
 * those GdInit fields before any call here. Only onKeyDown and getPurchaseExtInfo return a value;
 * they fall back to false and null when the call fails.
 */
package com.soldetix.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.soldetix.init.bean.PurchaseBean;
import com.soldetix.init.bean.ReportingLogBean;
import com.soldetix.init.utils.FcmCallbackListener;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.LoginCallbackListener;
import com.soldetix.init.utils.LogoutCallbackListener;

import org.json.JSONObject;

/**
 * Forwards each call by reflection to the class com.soldetix.init.<channelName><channelVer>.Init.
 * Every call creates a new instance through its no-argument constructor, so that class cannot keep
 * state in instance fields between calls. Any failure (class or method missing, signature
 * mismatch, or an exception in the channel) is printed and swallowed, and the caller is not told.
 */
public class GdChannel {
    /**
     * Built once during static initialisation and never recomputed. For example, channelName "abc"
     * with the default channelVer "" gives com.soldetix.init.abc.Init, and a null channelName is
     * concatenated as the text "null".
     */
    private static final String className = "com.soldetix.init." + GdInit.channelName + GdInit.channelVer + ".Init";

    // 初始化sdk
    public static void appCreate(Context application) {
        LogUtil.i("【cp call GdChannel.appCreate method】");
        try {
            // getMethod matches only public methods whose declared parameter types equal these
            // exactly, so a channel method taking Application instead of Context is not found.
            // newInstance needs an accessible no-argument constructor, and an exception thrown
            // inside the channel arrives wrapped in InvocationTargetException before it is
            // printed.
            Class.forName(className).getMethod("appCreate", Context.class)
                    .invoke(Class.forName(className).newInstance(), application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void attachBaseContext(Context base) {
        LogUtil.i("【cp call GdChannel.attachBaseContext method】");
        try {
            Class.forName(className).getMethod("attachBaseContext", Context.class)
                    .invoke(Class.forName(className).newInstance(), base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from GdActivity.onCreate as its final step.
     */
    public static void activityCreate(Activity activity){
        LogUtil.i("【cp call GdChannel.activityCreate method,activity:"+activity+ "】");
        try {
            Class.forName(className).getMethod("activityCreate", Activity.class)
                    .invoke(Class.forName(className).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from GdActivity.onDestroy after GdInit.onDestory has run.
     */
    public static void onDestroy(Activity activity){
        LogUtil.i("【cp call GdChannel.onDestroy method】");
        try {
            Class.forName(className).getMethod("onDestroy", Activity.class)
                    .invoke(Class.forName(className).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause(Activity activity){
        LogUtil.i("【cp call GdChannel.onPause method】");
        try {
            Class.forName(className).getMethod("onPause", Activity.class)
                    .invoke(Class.forName(className).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the Activity is passed; no login data reaches the channel through this call.
     */
    public static void onLoginSucc(Activity activity){
        LogUtil.i("【cp call GdChannel.onLoginSucc method】");
        try {
            Class.forName(className).getMethod("onLoginSucc", Activity.class)
                    .invoke(Class.forName(className).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPurchase(Activity activity, int amount){
        LogUtil.i("【cp call GdChannel.onPurchase method, amount:"+amount+ "】");
        try {
            // int.class requires the channel method to declare a primitive int, so an Integer
            // parameter would not match; invoke boxes amount and the reflective call unboxes it
            // again.
            Class.forName(className).getMethod("onPurchase", Activity.class, int.class)
                    .invoke(Class.forName(className).newInstance(), activity, amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStart(Activity activity) {
        LogUtil.i("【cp call GdChannel.onStart method, activity:"+activity+"】");
        try {
            Class.forName(className).getMethod("onStart", Activity.class)
                    .invoke(Class.forName(className).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRestart(Activity activity) {
        LogUtil.i("【cp call GdChannel.onRestart method, activity:"+activity+"】");
        try {
            Class.forName(className).getMethod("onRestart", Activity.class)
                    .invoke(Class.forName(className).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onResume(Activity activity) {
        LogUtil.i("【cp call GdChannel.onResume method, activity:"+activity+"】");
        try {
            Class.forName(className).getMethod("onResume", Activity.class)
                    .invoke(Class.forName(className).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStop(Activity activity) {
        LogUtil.i("【cp call GdChannel.onStop method, activity:"+activity+"】");
        try {
            Class.forName(className).getMethod("onStop", Activity.class)
                    .invoke(Class.forName(className).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        LogUtil.i("【cp call GdChannel.onKeyDown method, activity:"+activity+",keyCode:"+keyCode+"】");
        try {
            // invoke returns the boxed result. A null return, such as from a void onKeyDown, makes
            // the unboxing throw NullPointerException, and a non-Boolean result throws
            // ClassCastException; both are caught, so the method returns false.
            return (Boolean) Class.forName(className).getMethod("onKeyDown", Activity.class, int.class, KeyEvent.class)
                    .invoke(Class.forName(className).newInstance(), activity, keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the lookup, the call or the cast fails.
        return false;
    }
    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        LogUtil.i("【cp call GdChannel.onWindowFocusChanged method, activity:"+activity+",hasFocus:"+hasFocus+"】");
        try {
            // boolean.class means the channel method must take a primitive boolean, not Boolean.
            Class.forName(className).getMethod("onWindowFocusChanged", Activity.class, boolean.class)
                    .invoke(Class.forName(className).newInstance(), activity, hasFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        LogUtil.i("【cp call GdChannel.onActivityResult method, requestCode:"+requestCode+",resultCode:"+resultCode+",intent:"+intent+"】");
        try {
            // Both codes must be primitive int parameters; intent may be null and is passed on as
            // it is.
            Class.forName(className).getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class)
                    .invoke(Class.forName(className).newInstance(), activity, requestCode, resultCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {

        LogUtil.i("【cp call GdChannel.onNewIntent method, intent:"+intent+"】");
        try {
            Class.forName(className).getMethod("onNewIntent", Activity.class, Intent.class)
                    .invoke(Class.forName(className).newInstance(), activity, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
        LogUtil.i("【cp call GdChannel.onConfigurationChanged method, activity:"+activity+", configuration:"+configuration+"】");
        try {
            Class.forName(className).getMethod("onConfigurationChanged", Activity.class, Configuration.class)
                    .invoke(Class.forName(className).newInstance(), activity, configuration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        LogUtil.i("【cp call GdChannel.onSaveInstanceState method, activity:"+activity+",bundle:"+outState+"】");
        try {
            Class.forName(className).getMethod("onSaveInstanceState", Activity.class, Bundle.class)
                    .invoke(Class.forName(className).newInstance(), activity, outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.i("【cp call GdChannel.onRequestPermissionsResult method, requestCode:" + requestCode+ ",permissions:"+permissions+",grantResults:"+grantResults+"】");
        try {
            // Because several arguments are given, invoke treats each array as one argument rather
            // than spreading its elements.
            Class.forName(className)
                    .getMethod("onRequestPermissionsResult", Activity.class, int.class, String[].class, int[].class)
                    .invoke(Class.forName(className).newInstance(), activity, requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //Fcm入口界面
    public static void gameShowFcm(Activity activity, FcmCallbackListener mFcmCallbackListener) {
        // String concatenation prints a null listener as "null", so this log line never throws.
        LogUtil.i("【cp call GdChannel.gameShowFcm method, listener:"+mFcmCallbackListener+"】");
        try {
            Class.forName(className).getMethod("gameShowFcm", Activity.class, FcmCallbackListener.class)
                    .invoke(Class.forName(className).newInstance(), activity, mFcmCallbackListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void gamePurchase(Activity activity, PurchaseBean purchaseBean) {
        // toString() is called outside the try, so a null purchaseBean throws NullPointerException
        // to the caller instead of being printed and swallowed.
        LogUtil.i("【cp call GdChannel.gamePurchase method, bean:"+purchaseBean.toString()+"】");
        try {
            Class.forName(className).getMethod("gamePurchase", Activity.class, PurchaseBean.class)
                    .invoke(Class.forName(className).newInstance(), activity, purchaseBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void gameLogin(Activity activity, LoginCallbackListener mLoginCallbackListener) {
        LogUtil.i("【cp call GdChannel.gameLogin method, activity:"+activity+",listener:"+mLoginCallbackListener+"】");
        try {
            // If the reflective call fails, the listener is never reached, so a caller waiting on
            // it gets no callback.
            Class.forName(className).getMethod("gameLogin", Activity.class, LoginCallbackListener.class)
                    .invoke(Class.forName(className).newInstance(), activity, mLoginCallbackListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void gameLogout(Activity activity, LogoutCallbackListener mLogoutCallbackListener) {
        LogUtil.i("【cp call GdChannel.gameLogout method, listener:"+mLogoutCallbackListener+"】");
        try {
            Class.forName(className).getMethod("gameLogout", Activity.class, LogoutCallbackListener.class)
                    .invoke(Class.forName(className).newInstance(), activity, mLogoutCallbackListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //gd上报log
    public static void gameLog(Activity activity, ReportingLogBean mReportingLogBean) {
        // As in gamePurchase, a null bean fails here, before the try, and the exception reaches
        // the caller.
        LogUtil.i("【cp call GdChannel.gameLog method, bean:"+mReportingLogBean.toString()+"】");
        try {
            Class.forName(className).getMethod("gameLog", Activity.class, ReportingLogBean.class)
                    .invoke(Class.forName(className).newInstance(), activity, mReportingLogBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAppLogoutListener(Activity activity, LogoutCallbackListener mLogoutCallbackListener) {
        LogUtil.i("【cp call GdChannel.setAppLogoutListener method, activity:"+activity+",listener:"+mLogoutCallbackListener+"】");
        try {
            // Nothing here keeps the listener; any later use of it is up to the channel class.
            Class.forName(className).getMethod("setAppLogoutListener", Activity.class, LogoutCallbackListener.class)
                    .invoke(Class.forName(className).newInstance(), activity, mLogoutCallbackListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void appLogout(Activity activity) {
        LogUtil.i("【cp call GdChannel.appLogout method, activity:"+activity+"】");
        try {
            // Takes only the Activity, unlike gameLogout, which also hands a
            // LogoutCallbackListener to the channel.
            Class.forName(className).getMethod("appLogout", Activity.class)
                    .invoke(Class.forName(className).newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static JSONObject getPurchaseExtInfo(PurchaseBean bean){
        // Starts as null so that every failure path returns null.
        JSONObject jsonObject = null;
        try{
            // A channel result that is not a JSONObject fails the cast and is handled like any
            // other failure.
            jsonObject = (JSONObject) Class.forName(className).getMethod("getPurchaseExtInfo", PurchaseBean.class)
                    .invoke(Class.forName(className).newInstance(), bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the class or method is missing, the channel throws or returns null, or the
        // cast fails, so callers must check before use.
        return jsonObject;
    }

}
