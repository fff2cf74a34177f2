/*
 * Tests the float logo window and the gift page it opens. The page is driven through its
 * WebChromeClient's onJsPrompt, with the message naming an action and the value carrying its
 * argument, and the answer is read from the JsPromptResult. The web and chrome fields are set
 * partway through the first test, and prompt works only after they are found. The other tests
 * cover a logo hidden while it slides to the screen edge and the cases in which showFloatView
 * shows nothing.
 */
package com.soldetix.init.vivo;

import static com.soldetix.init.utils.HttpHelperTest.waitFor;
import static com.soldetix.init.vivo.VivoChannelTest.find;
import static com.soldetix.init.vivo.VivoChannelTest.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.soldetix.init.GdChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.platform.PlatformServer;

/** The float view and the gift page it opens. */
@RunWith(RobolectricTestRunner.class)
public class VivoFloatTest {
    private WebView web;
    private WebChromeClient chrome;

    @Before
    public void reset() {
        PlatformServer.reset();
        Init.mFloating = null;
        Init.isFromGameCenter = false;
    }

    /**
     * Looks through every view attached to the window manager for a FloatingView; null means the
     * logo is not on screen.
     */
    static FloatingView logo() {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof FloatingView) {
                return (FloatingView) v;
            }
        }
        return null;
    }

    private String prompt(String message, String value) throws InterruptedException {
        // The result's listener does nothing; the answer is read by polling getStringResult,
        // because actions such as httpPost answer only after a network reply.
        final JsPromptResult result = new JsPromptResult(r -> { });
        // onJsPrompt must return true for the local asset page, meaning the prompt was handled
        // there.
        assertTrue(chrome.onJsPrompt(web, "file:///android_asset/vivo/index.html", message, value, result));
        waitFor(() -> result.getStringResult() != null);
        return result.getStringResult();
    }

    @Test
    public void floatViewShowsTheGiftCountAndItsPageClaimsAGift() throws Exception {
        Activity a = game();
        GdChannel.gameLog(a, VivoChannelTest.log(3, "8"));
        Init.showFloatView(a);
        // After the privilege query with type=get finishes, the stored gift count must be 0.
        waitFor(() -> Init.mFloating != null);
        assertEquals("get", PlatformServer.await("privilege").form().get("type"));
        assertEquals(0, Init.sharedPreferences.getInt("dysdk_gift_num", -1));
        FloatingView logo = logo();
        // A down and an up at the same point with no move count as a tap, which opens the gift
        // page dialog.
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();

        WebViewDailogFragment page = (WebViewDailogFragment) a.getFragmentManager().findFragmentByTag("dysdk_webview_fragment");
        web = find(page.getDialog().getWindow().getDecorView(), WebView.class, null);
        chrome = shadowOf(web).getWebChromeClient();
        assertEquals("file:///android_asset/vivo/index.html", shadowOf(web).getLastLoadedUrl());
        // Outside the game centre the status is go, and op go starts a game-centre jump link for
        // this package; coming from the game centre turns the status to receive.
        assertEquals("go", prompt("getstatus", ""));
        assertEquals("0", prompt("getgift", ""));
        // A page at any other URL is not handled, so getDid returns false there.
        assertFalse(chrome.onJsPrompt(web, "https://other.example/", "getDid", "", new JsPromptResult(r -> { })));
        assertEquals("ok", prompt("showLoading", ""));
        assertEquals("ok", prompt("hideLoading", ""));
        prompt("op", "go");
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("vivogame://game.vivo.com/openjump?j_type=1&pkgName=com.soldetix.init"));

        Init.isFromGameCenter = true;
        assertEquals("receive", prompt("getstatus", ""));
        // A first claim answers 1, counts the gift, stores today's date formatted by
        // Init.date_format and hides the logo; a second claim on the same day answers err with the
        // limit toast.
        assertEquals("1", prompt("op", "receive"));
        assertEquals("领取成功，物品将通过邮件发放！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Init.sharedPreferences.getInt("dysdk_gift_num", 0));
        assertEquals(Init.date_format.format(System.currentTimeMillis()), Init.sharedPreferences.getString("dysdk_gift_time", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("logo hidden", logo());
        assertEquals("err", prompt("op", "receive"));
        assertEquals("今日已领完", ShadowToast.getTextOfLatestToast());
        // httpPost takes type@@@data and answers with the raw reply, which now reports gift_num 1.
        assertTrue(prompt("httpPost", "privilege@@@type=get").contains("\"gift_num\":1"));

        // close dismisses the dialog, so the fragment is gone once the looper runs.
        assertEquals("ok", prompt("close", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getFragmentManager().findFragmentByTag("dysdk_webview_fragment"));
    }

    @Test
    public void hidingTheLogoWhileItSlidesToTheEdgeStopsTheSlide() {
        Activity a = game();
        Init.sharedPreferences.edit().putInt("dysdk_gift_num", 0).putString("dysdk_gift_time", "").commit();
        Init.showFloatView(a);
        FloatingView logo = logo();
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Moving 195 px from the down point (200 − 5) makes this a drag, after which the logo
        // slides toward the edge; hide during that slide must remove it, and two seconds of looper
        // time let any pending slide steps run without bringing it back.
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 200, 0));
        Init.mFloating.hide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(logo());
    }

    @Test
    public void floatViewIsSkippedAtSevenGiftsAndWhenTakenToday() {
        Activity a = game();
        // Seven gifts already, or a gift taken today, must each stop showFloatView before any
        // privilege request, so neither a logo nor a request appears.
        Init.sharedPreferences.edit().putInt("dysdk_gift_num", 7).commit();
        Init.showFloatView(a);
        Init.sharedPreferences.edit().putInt("dysdk_gift_num", 3)
                .putString("dysdk_gift_time", Init.date_format.format(System.currentTimeMillis())).commit();
        Init.showFloatView(a);
        assertNull(Init.mFloating);
        assertNull(logo());
        assertTrue(PlatformServer.received("privilege").isEmpty());
    }
}
