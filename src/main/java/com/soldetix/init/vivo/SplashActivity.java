/*
 * Shows a white full-screen splash with a centered image, then hands control to GdSplashActivity,
 * whose onFinish callback launches the game's main activity and closes the splash. The main
 * activity is found at runtime from the class name in GdInit.mainActivity. Permission results are
 * forwarded to the same helper.
 */
package com.soldetix.init.vivo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soldetix.init.GdInit;
import com.soldetix.init.GdSplashActivity;

/**
 * 游戏_SplashActivity
 */

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when it is
        // called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        GdInit.setStatusBarTranslucent(getWindow());

        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        ImageView iv = new ImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv.setLayoutParams(layoutParams);
        // The drawable is looked up by name at runtime; if no "vivo_loading_bg" drawable exists,
        // getIdentifier returns 0 and getDrawable throws.
        iv.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("vivo_loading_bg", "drawable", getPackageName())));
        relativeLayout.addView(iv);
        setContentView(relativeLayout);

        // go() runs only when the helper reports onFinish, so the main activity is not started
        // before the helper's work ends.
        GdSplashActivity.onCreate(this, this, new GdSplashActivity.Callback() {
            @Override
            public void onFinish() {
                go();
            }
        });

        checkStartFromGameCenter(getIntent());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result so that GdSplashActivity, not this activity, decides what to do
        // next.
        GdSplashActivity.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void go() {
        try {
            // If the configured class name does not resolve, a Toast is shown and the splash is
            // not finished.
            Intent intent = new Intent(this, Class.forName(GdInit.mainActivity));
            startActivity(intent);
            // Finishing the splash means Back from the main activity does not return to this
            // screen.
            finish();
        } catch (ClassNotFoundException e) {
            Toast.makeText(this, "游戏主Activity配置异常！", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkStartFromGameCenter(intent);
    }

    /**
     * 检测是否从游戏中心启动
     *
     * @param intent
     */
    private void checkStartFromGameCenter(Intent intent) {
        if (intent != null) {
            String pkgName = intent.getStringExtra("fromPackage");
            "com.vivo.game".equals(pkgName);
        }
    }
}
