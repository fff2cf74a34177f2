/*
 * Drives a full cold start under Robolectric in one test. It first checks the static state that
 * application creation left in GdInit and in the vivo SDK classes. It then launches the splash
 * activity and advances the main looper until the privacy dialog is up. After clicking the agree
 * button, it builds the activity the splash started from the intent it captured. The step and save
 * helpers print progress and draw each screen into a PNG, relying on the class's native graphics
 * mode to render real pixels.
 */
package com.soldetix.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.pelvero.GYActivity;
import com.soldetix.init.utils.CrashCatchHandler;
import com.soldetix.init.vivo.SplashActivity;
import com.soldetix.init.vivo.VivoChannelTest;
import com.vivo.push.PushClient;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start (README): Robolectric creates GdApplication from the manifest, the launcher
 * splash runs, the first-run privacy dialog is answered with 同意 and the game's main activity
 * comes up. Each step is printed; the screens are saved under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startAgreeAndEnterTheGame() throws Exception {
        // These assertions read fields set while the manifest's application was created, before
        // any activity is built. They hold only because Robolectric runs that application before
        // the test method.
        step("GdApplication created: topGameId=" + GdInit.topGameId + " channel=" + GdInit.channelName + " oaid=" + GdInit.oaid);
        assertEquals(1001, GdInit.topGameId);
        assertEquals("vivo", GdInit.channelName);
        assertEquals("com.pelvero.GYActivity", GdInit.mainActivity);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashCatchHandler);
        assertFalse(GdInit.oaid.isEmpty());
        // The OAID in memory must equal the copy persisted under my_oaid_data, which is what a
        // later start reads back.
        assertEquals(GdInit.oaid, GdInit.sharedPreferences.getString("my_oaid_data", ""));
        assertEquals("105512345", VivoUnionSDK.appId);
        // pushOn and the reg id are read from the instance returned for the test application
        // context.
        PushClient push = PushClient.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(push.pushOn);
        step("vivo Init.appCreate: SDK initialised, push on, regId=" + push.getRegId());

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        step("SplashActivity launched");
        // Advancing 500 ms runs the splash's delayed posts on the main looper; the privacy
        // fragment is looked up only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        DialogFragment privacy = (DialogFragment) splash.getFragmentManager().findFragmentByTag("dysdk_privacy_fragment");
        assertNotNull("privacy dialog after 500 ms on a first run", privacy);
        // The dialog's decor view is the root that is searched for the button and drawn to
        // privacy.png.
        View dialogView = privacy.getDialog().getWindow().getDecorView();
        save(dialogView, "privacy.png");
        step("privacy dialog shown");

        // After the click, idle runs whatever work the click posted to the main looper, before the
        // started intent is inspected.
        VivoChannelTest.find(dialogView, Button.class, "同意").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        step("同意 pressed");
        // The shadow records the intent the splash started. It must name GYActivity, and the
        // splash must already be finishing.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GYActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The game activity is built from that same intent, so it sees whatever the splash put on
        // it.
        Activity game = Robolectric.buildActivity(GYActivity.class, next).setup().get();
        save(game.getWindow().getDecorView(), "game.png");
        step("main activity " + game.getClass().getName() + " up");
    }

    /**
     * Every message gets the [start] prefix so start output can be picked out of the test log.
     */
    private static void step(String text) {
        System.out.println("[start] " + text);
    }

    private static void save(View view, String name) throws Exception {
        // A view that was never laid out reports 0 width and height, and Bitmap.createBitmap
        // rejects zero sizes. The floor of 1 turns such a view into a 1×1 image instead of an
        // exception.
        int w = Math.max(view.getWidth(), 1), h = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Images go to target/start under the working directory. mkdirs also succeeds when the
        // folders already exist, and a file of the same name is overwritten.
        File dir = new File(System.getProperty("user.dir"), "target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        step("screen saved: target/start/" + name);
    }
}
