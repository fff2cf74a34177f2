/*
 * Calls GdActivity's static lifecycle hooks in order on a plain Activity and checks the static
 * state each one leaves in GdInit, VivoUnionSDK and Init. Those fields are reset first because
 * static values survive from earlier tests in the same JVM. onDestroy comes last because it clears
 * the fragment manager the earlier steps rely on.
 */
package com.soldetix.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.soldetix.init.vivo.Init;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main activity's lifecycle calls reach vivo Init through GdChannel's reflection. */
@RunWith(RobolectricTestRunner.class)
public class GdActivityTest {

    @Test
    public void lifecycleReachesTheVivoChannel() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // Emptying these three values makes the assertions below prove that onCreate itself filled
        // them, not an earlier test.
        GdInit.infoBean.setPostData("");
        VivoUnionSDK.accountCallback = null;
        Init.isFromGameCenter = false;

        GdActivity.onCreate(main);
        assertSame(main.getFragmentManager(), GdInit.fragmentManager);
        assertNotNull(GdInit.infoBean.getMetrics());
        assertTrue(GdInit.infoBean.getPostData().startsWith("topGameId=1001&gameId=2001&channelId=3001&did="));
        assertNotNull("Init.activityCreate registered the account callback", VivoUnionSDK.accountCallback);

        // Back is consumed (true) and opens an exit dialog; its negative button dismisses it.
        // Volume up returns false, leaving that key to the system.
        assertTrue(GdActivity.onKeyDown(main, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(GdActivity.onKeyDown(main, KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // A fromPackage extra of com.vivo.game marks the launch as coming from the game center and
        // shows a toast.
        GdActivity.onNewIntent(main, new Intent().putExtra("fromPackage", "com.vivo.game"));
        assertTrue(Init.isFromGameCenter);
        assertEquals("欢迎您从游戏中心来！！", ShadowToast.getTextOfLatestToast());

        GdActivity.onDestroy(main);
        assertNull(GdInit.fragmentManager);
    }
}
