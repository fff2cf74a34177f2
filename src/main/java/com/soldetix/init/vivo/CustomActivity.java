/*
 * Invisible entry activity that reads its launching intent and records whether it came from the
 * game-center package. It also forwards view links whose query carries mod=open with package and
 * class parameters to the named activity. onCreate handles the first intent and finishes at once,
 * and onNewIntent handles intents delivered to an existing instance.
 */
package com.soldetix.init.vivo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.soldetix.init.utils.LogUtil;

public class CustomActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkIntent(intent);
    }

    private void checkIntent(Intent intent) {
        Log.i("dysdk", "call CustomActivity.checkIntent method, isFromGameCenter:" + Init.isFromGameCenter);
        if (intent == null) return;
        checkStartFromGameCenter(intent);
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                String mExtra = uri.getQueryParameter("mod");
                // Example: a query of mod=open&package=a.b&class=a.b.Main launches a.b.Main. A
                // missing package or class becomes an empty string, which goApp rejects.
                if (mExtra != null && "open".equals(mExtra)) {
                    String pack = uri.getQueryParameter("package");
                    String cls = uri.getQueryParameter("class");
                    pack = (pack == null ? "" : pack);
                    cls = (cls == null ? "" : cls);
                    goApp(pack, cls);
                }
            }
        }
    }

    private void goApp(String pkg, String cls) {
        if ("".equals(pkg) || "".equals(cls)) return;
        Intent mIntentTo = new Intent();
        mIntentTo.setClassName(pkg, cls);
        // A target inside this app's own package is started only if its manifest marks it
        // exported. Targets in other packages go straight to startActivity, and a refusal there
        // lands in the catch below.
        if (getPackageName().equals(pkg) && !isExportedActivity(mIntentTo.getComponent())) return;
        // NEW_TASK starts the target in its own task, apart from this short-lived activity.
        mIntentTo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(mIntentTo);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtil.e("CustomActivity.goApp failed: " + e);
        }
    }

    private boolean isExportedActivity(ComponentName component) {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(component, 0);
            return info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown component counts as not exported, so goApp drops it.
            return false;
        }
    }

    private void checkStartFromGameCenter(Intent intent) {
        LogUtil.e("@@@@@@@@@@@@@@@@@@@@");
        if (intent == null) return;
        LogUtil.e(String.valueOf(intent.getStringExtra("fromPackage")));
        // The static flag is set, and the welcome toast shown, only when the fromPackage extra
        // names the game-center package. Other launches leave the flag unchanged.
        if ("com.vivo.game".equals(intent.getStringExtra("fromPackage"))) {
            Init.isFromGameCenter = true;
            Toast.makeText(this, "欢迎您从游戏中心来！", Toast.LENGTH_SHORT).show();
        }
    }

}
