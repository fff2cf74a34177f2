/*
 * Opens WebViewDailogFragment the way the pay page is shown, then hands URLs straight to the
 * page's WebViewClient. For each one it checks the outcome: an activity started, a load in the
 * same view, or the dialog closing. open and shown are public so other tests can reuse them. Both
 * work through the fragment manager held in GdInit, which open replaces with the given activity's.
 */
package com.soldetix.init.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebViewClient;

import com.soldetix.init.GdInit;
import com.soldetix.init.vivo.VivoChannelTest;
import com.soldetix.init.widget.GdWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The URLs a page in fragment.WebViewDailogFragment goes to. */
@RunWith(RobolectricTestRunner.class)
public class WebViewDailogFragmentTest {

    /** Shows the SDK's web dialog (as the pay page is shown) and gives its GdWebView. */
    public static GdWebView open(Activity activity) {
        return open(activity, new Bundle());
    }

    /**
     * Scale and the shared fragment manager are set before the fragment is added. The idle after
     * the commit lets the page create its view so the GdWebView can be found.
     */
    private static GdWebView open(Activity activity, Bundle args) {
        GdInit.initScale(activity);
        GdInit.fragmentManager = activity.getFragmentManager();
        WebViewDailogFragment page = new WebViewDailogFragment();
        args.putString("webUrl", GdInit.infoBean.getSdkUrl() + "pay/index");
        args.putInt("close_show", 1);
        page.setArguments(args);
        GdInit.fragmentManager.beginTransaction().add(page, "dysdk_webview_fragment").commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        return VivoChannelTest.find(page.getView(), GdWebView.class, null);
    }

    /**
     * Idles first so pending dismissals are applied before the tag is looked up.
     */
    public static boolean shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return GdInit.fragmentManager.findFragmentByTag("dysdk_webview_fragment") != null;
    }

    /**
     * Calls shouldOverrideUrlLoading as WebView itself would; true means the client handled the
     * URL.
     */
    private static boolean go(GdWebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        return client.shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void appLinksGoToTheSystemAndStartappClosesWithToast() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        GdWebView web = open(a);
        assertTrue(go(web, "gotourl://https://game.example/news"));
        assertEquals("https://game.example/news", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(go(web, "https://cpsdk.platform.example/pay/next"));
        assertEquals("https://cpsdk.platform.example/pay/next", shadowOf(web).getLastLoadedUrl());
        assertTrue(go(web, "market://details?id=x"));
        assertEquals("https://cpsdk.platform.example/pay/next", shadowOf(web).getLastLoadedUrl());
        assertTrue(shown());

        assertTrue(go(web, "weixin://wap/pay?prepayid=1"));
        Intent wx = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wx.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", wx.getDataString());
        assertFalse(shown());

        web = open(a);
        // The startapp path under the SDK base shows a success toast and closes the page.
        assertTrue(go(web, GdInit.infoBean.getSdkUrl() + "startapp?order=1"));
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertFalse(shown());
    }

    @Test
    public void aPageWithoutSizeWrapsItsBoxAndItsTimerMayEndInTheBackground() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Bundle args = new Bundle();
        // Opened with isTimer set and no size arguments, the window height wraps its content.
        args.putInt("isTimer", 1);
        open(game.get(), args);
        DialogFragment page = (DialogFragment) GdInit.fragmentManager.findFragmentByTag("dysdk_webview_fragment");
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, page.getDialog().getWindow().getAttributes().height);

        // The activity is paused, its state saved and it is stopped, then 2 s pass; the timer
        // still closes the dialog in the background.
        game.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shown());
    }

    @Test
    public void alipayLinkWithoutTheAppShowsItsQrCode() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        GdWebView web = open(a);
        // With checkActivities on, startActivity fails when no activity resolves the intent. That
        // makes the Alipay link fall back to the QR code dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(go(web, "alipays://platformapi/startapp?x=1"));
        assertFalse(shown());
        assertEquals("请使用支付宝扫码支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
