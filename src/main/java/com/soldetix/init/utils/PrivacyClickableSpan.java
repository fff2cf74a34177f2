/*
 * Clickable span for the agreement and privacy-policy link texts. A tap compares the span's text
 * with two fixed titles, builds the matching page URL from GdInit settings and opens it in a
 * WebViewDailogFragment sized to the screen; any other text does nothing on tap.
 */
package com.soldetix.init.utils;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.soldetix.init.GdInit;
import com.soldetix.init.fragment.WebViewDailogFragment;

public class PrivacyClickableSpan extends ClickableSpan {
    private final String text;

    public PrivacyClickableSpan(String text) {
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明，否则会一直出现高亮
        }
        // Each branch appends the current time so that every opened URL differs. The base URL gets
        // a leading '?', so it must carry no query of its own.
        if ("《用户协议》".equals(text)) {
            String url = GdInit.privacyUseragreement + "?time=" + System.currentTimeMillis();
            showWeb(url);
        } else if ("《隐私政策》".equals(text)) {
            String url = GdInit.privacyPrivacypolicy;
            // A non-empty GdInit.thirdSdkList is sent as the i parameter ahead of the time
            // parameter.
            if (!"".equals(GdInit.thirdSdkList))
                url = url + "?i=" + GdInit.thirdSdkList + "&time=" + System.currentTimeMillis();
            else
                url = url + "?time=" + System.currentTimeMillis();

            showWeb(url);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#00AEFF"));//设置文字颜色
        ds.setUnderlineText(false);
    }

    private void showWeb(String url) {
        WebViewDailogFragment mWebViewDailogFragment = new WebViewDailogFragment();
        // Height is the full screen height less 20dp. Width is 530dp, or 320dp when getOri()
        // returns 2.
        int h = GdInit.infoBean.getMetrics().heightPixels;
        int w = GdInit.dip2px(530);
        if (GdInit.infoBean.getOri() == 2)
            w = GdInit.dip2px(320);
        // The dialog is added only when checkFragmentsFromTag returns true for this tag.
        // commitAllowingStateLoss keeps the add from throwing after the activity state was saved.
        if (GdInit.checkFragmentsFromTag("dysdk_webview_fragment")) {
            Bundle args = new Bundle();
            args.putString("webUrl", url);
            args.putInt("close_show", 1);
            args.putInt("no_padding", 0);
            args.putInt("webWidth", w);
            args.putInt("webHeight", h - GdInit.dip2px(20));
            args.putFloat("amount", 0.3f);
            mWebViewDailogFragment.setArguments(args);
            GdInit.fragmentManager.beginTransaction().add(mWebViewDailogFragment, "dysdk_webview_fragment").commitAllowingStateLoss();
        }
    }
}
