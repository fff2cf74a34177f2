/*
 * Static hooks that a host Activity calls from its matching lifecycle and input callbacks, passing
 * itself in. Only creation and destruction do more than forward the call: onCreate fills GdInit's
 * shared static state from the Activity and runs its scale, orientation and init checks before the
 * channel sees the Activity, and onDestroy tears GdInit down before the channel does its own
 * teardown. Every other method passes its arguments unchanged to the GdChannel method of the same
 * name.
 */
package com.soldetix.init;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public class GdActivity {

    public static void onCreate(Activity activity) {
        // Stored first so that it is already set when the GdInit steps below and the channel's
        // activityCreate run.
        GdInit.fragmentManager = activity.getFragmentManager();
        GdInit.initScale(activity);
        GdInit.initOri(activity);
        //检测是否需要初始化
        GdInit.checkInit(activity);
        // Runs last, so the channel receives the Activity only after GdInit has been set up for
        // it.
        GdChannel.activityCreate(activity);
    }

    public static void onDestroy(Activity activity) {
        // GdInit is torn down before the channel's onDestroy, the reverse of the order used in
        // onCreate.
        GdInit.onDestory();
        GdChannel.onDestroy(activity);
    }

    public static void onPause(Activity activity) {
        GdChannel.onPause(activity);
    }

    public static void onStart(Activity activity) {
        GdChannel.onStart(activity);
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
        GdChannel.onConfigurationChanged(activity, configuration);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        GdChannel.onWindowFocusChanged(activity, hasFocus);
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        GdChannel.onSaveInstanceState(activity, outState);
    }

    public static void onRestart(Activity activity) {
        GdChannel.onRestart(activity);
    }

    public static void onResume(Activity activity) {
        GdChannel.onResume(activity);
    }

    public static void onStop(Activity activity) {
        GdChannel.onStop(activity);
    }

    public static  boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Returns false whenever the channel call fails, so a failed lookup reads as a key the SDK
        // did not handle.
        return GdChannel.onKeyDown(activity, keyCode, event);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GdChannel.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        GdChannel.onNewIntent(activity, intent);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        GdChannel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
