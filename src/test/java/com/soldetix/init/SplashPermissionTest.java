/*
 * Drives GdSplashActivityNew.onCreate hosted by a plain game activity with a counting callback. It
 * checks which permissions are requested under code 235 and when onFinish fires. The requested set
 * comes from application metadata, the GdApplication array and the runtime grants. setUp empties
 * the static pending list and that array, and keeps the live metadata bundle so each test can
 * change it before start.
 */
package com.soldetix.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** GdSplashActivityNew from a game activity, privacy first, then the permission request 235. */
@RunWith(RobolectricTestRunner.class)
public class SplashPermissionTest {
    /**
     * Counts onFinish calls; it is an array so the anonymous callback can increment it.
     */
    private final int[] finished = new int[1];
    private Activity game;
    private Bundle meta;

    @Before
    public void setUp() throws Exception {
        // permissionList is private and static and keeps entries between tests, so reflection
        // empties it before each one.
        Field pending = GdSplashActivityNew.class.getDeclaredField("permissionList");
        pending.setAccessible(true);
        ((List<?>) pending.get(null)).clear();
        GdApplication.setPermission(new String[0]);
        Application app = RuntimeEnvironment.getApplication();
        // This is the package manager's own metadata bundle, so values put into it are what the
        // code reads at start.
        meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void start() {
        GdSplashActivityNew.onCreate(game, game, new GdSplashActivityNew.Callback() {
            @Override
            public void onFinish() {
                finished[0]++;
            }
        });
        // Advances the looper 500 ms so onCreate's delayed work, such as showing the privacy
        // dialog, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void agreedPrivacyThenMissingPermissionsAreAskedAndTheAnswerFinishes() {
        GdInit.sharedPreferences.edit().putBoolean("isFrist", true).commit();
        // Entries are joined with @. CAMERA is listed twice and RECORD_AUDIO is granted just
        // below, so only one CAMERA should be asked.
        meta.putString("requestPermissions", Manifest.permission.CAMERA + "@" + Manifest.permission.RECORD_AUDIO + "@" + Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GdApplication.setPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE});

        start();
        // On a first run, agreeing to the privacy fragment is what leads to the permission
        // request.
        SplashPrivacyTest.find(game.getFragmentManager().findFragmentByTag("dysdk_privacy_fragment").getView(), Button.class, "同意").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(235, asked.requestCode);
        // READ_PHONE_STATE is dropped for topGameId >= 3 (1001 here); granted and repeated ones are not asked.
        String[] expected = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        // WRITE_EXTERNAL_STORAGE comes first although neither list names it. Metadata entries come
        // before those from GdApplication.setPermission.
        assertArrayEquals(expected, asked.requestedPermissions);
        // The request time is stored so later starts can apply the interval.
        assertTrue(GdInit.sharedPreferences.getLong("request_permission_time", 0) > 0);
        assertEquals(0, finished[0]);

        // A result with another request code is ignored. The 235 result finishes the flow exactly
        // once, even with one permission denied.
        GdSplashActivityNew.onRequestPermissionsResult(game, 1, expected, new int[3]);
        assertEquals(0, finished[0]);
        GdSplashActivityNew.onRequestPermissionsResult(game, 235, expected,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, finished[0]);
    }

    @Test
    public void noRequestWithinTheIntervalOrWhenSwitchedOff() {
        // Not a first run, with the last request made one hour ago.
        GdInit.sharedPreferences.edit().putBoolean("isFrist", false)
                .putLong("request_permission_time", System.currentTimeMillis() - 3600000L).commit();
        // An interval of two hours is not yet reached after one hour, so nothing is asked and
        // onFinish fires straight away.
        meta.putInt("requestPermissionIntervalHour", 2);
        start();
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertEquals(1, finished[0]);

        // An interval of 0 lifts the time limit, but isRequestPermission false still turns
        // requests off.
        meta.putInt("requestPermissionIntervalHour", 0);
        meta.putBoolean("isRequestPermission", false);
        start();
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertEquals(2, finished[0]);

        // Switched on again, only WRITE_EXTERNAL_STORAGE is asked, since setUp left the
        // GdApplication array empty. The count stays 2 because finishing now waits for the answer.
        meta.putBoolean("isRequestPermission", true);
        start();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        assertEquals(2, finished[0]);
    }
}
