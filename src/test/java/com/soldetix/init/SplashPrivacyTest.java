/*
 * Exercises the privacy stage of vivo.SplashActivity. It covers declining and cancelling the quit
 * prompt, a second run that skips the dialog, a main activity name that cannot be resolved, and
 * the two links in the privacy text. startSplash writes the first-run flag before the activity is
 * built, then runs 500 ms of looper time so the delayed dialog can appear. find locates widgets by
 * the start of their text within a view tree.
 */
package com.soldetix.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvero.GYActivity;
import com.soldetix.init.fragment.WebViewDailogFragment;
import com.soldetix.init.vivo.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Splash and privacy (不同意, second run, bad mainActivity) and the privacy links through vivo.SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashPrivacyTest {

    private static Activity startSplash(boolean firstRun) {
        GdInit.sharedPreferences.edit().putBoolean("isFrist", firstRun).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return splash;
    }

    /**
     * Fails the test when no privacy fragment is added; otherwise returns its dialog's decor view
     * for searching.
     */
    private static View privacyView(Activity splash) {
        DialogFragment privacy = (DialogFragment) splash.getFragmentManager().findFragmentByTag("dysdk_privacy_fragment");
        assertNotNull(privacy);
        return privacy.getDialog().getWindow().getDecorView();
    }

    @Test
    public void disagreeAsksToQuitAndKeepsThePrivacyDialog() {
        Activity splash = startSplash(true);
        find(privacyView(splash), Button.class, "不同意").performClick();

        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(quit.isShowing());
        assertEquals("温馨提示", shadowOf(quit).getTitle().toString());
        assertEquals("退出游戏", quit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Cancelling the quit prompt must leave everything as it was: the privacy fragment still
        // added, no activity started and the splash not finishing.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(quit.isShowing());
        assertNotNull(splash.getFragmentManager().findFragmentByTag("dysdk_privacy_fragment"));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void secondRunGoesStraightToTheMainActivity() {
        Activity splash = startSplash(false);
        assertNull(splash.getFragmentManager().findFragmentByTag("dysdk_privacy_fragment"));
        assertEquals(GYActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A class name that cannot be found makes the splash show a toast and stay open instead of
        // finishing.
        GdInit.mainActivity = "com.soldetix.game.NoSuchActivity";
        Activity bad = startSplash(false);
        assertEquals("游戏主Activity配置异常！", ShadowToast.getTextOfLatestToast());
        assertFalse(bad.isFinishing());
    }

    @Test
    public void privacyLinksOpenTheirPagesOneAtATime() {
        // The two entries are joined by a comma; the policy link passes them on in its i
        // parameter.
        GdInit.thirdSdkList = "push,oaid";
        Activity splash = startSplash(true);
        TextView text = find(privacyView(splash), TextView.class, "欢迎下载本游戏");
        // links[0] opens the agreement and links[1] the policy.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        // \Q…\E quotes the base URL so its dots and question mark match literally. \d+ accepts
        // whatever time value is appended.
        links[0].onClick(text);
        shadowOf(Looper.getMainLooper()).idle();
        String agreement = webUrl(splash);
        assertTrue(agreement, agreement.matches("\\Q" + GdInit.privacyUseragreement + "?time=\\E\\d+"));

        // While a web fragment is showing, a second link does nothing, so the URL is still the
        // agreement's.
        links[1].onClick(text);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one page at a time", agreement, webUrl(splash));

        ((DialogFragment) splash.getFragmentManager().findFragmentByTag("dysdk_webview_fragment")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the dismiss has run, the tag is free again and the policy page can open.
        links[1].onClick(text);
        shadowOf(Looper.getMainLooper()).idle();
        String policy = webUrl(splash);
        assertTrue(policy, policy.matches("\\Q" + GdInit.privacyPrivacypolicy + "?i=push,oaid&time=\\E\\d+"));
    }

    /**
     * Fails unless the fragment under the web tag is the SDK's web dialog, then returns its webUrl
     * argument.
     */
    private static String webUrl(Activity splash) {
        Fragment web = splash.getFragmentManager().findFragmentByTag("dysdk_webview_fragment");
        assertTrue(web instanceof WebViewDailogFragment);
        return web.getArguments().getString("webUrl");
    }

    /**
     * Depth-first search that returns the first view of the given type whose text starts with the
     * prefix, or null. The cast to TextView means the type must be TextView or a subclass such as
     * Button, or the cast throws ClassCastException.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && ((TextView) view).getText().toString().startsWith(text)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
