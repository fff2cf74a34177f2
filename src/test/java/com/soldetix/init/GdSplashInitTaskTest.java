/*
 * Runs GdInit.initSdk against PlatformServer and reads the form fields of the request named init.
 * It checks how the first-run flag and the device id pass between runs through shared preferences.
 * The server is reset before each test. The helper blocks until a callback is recorded before
 * taking the request, so the assertions never see a half-finished call.
 */
package com.soldetix.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.soldetix.init.utils.CallbackListener;
import com.soldetix.init.utils.HttpHelperTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stub.platform.PlatformServer;

/** Login's init request: GdInit.initSdk runs GdSplashInitTask against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GdSplashInitTaskTest {
    /**
     * Records callbacks in arrival order, so a test can check that exactly one arrived and which
     * one.
     */
    private final List<String> done = new ArrayList<>();
    private Activity activity;

    @Before
    public void platform() {
        PlatformServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Map<String, String> initSdk() throws Exception {
        // Cleared on each call. Otherwise the second run's wait would end at once on the first
        // run's entry.
        done.clear();
        GdInit.initSdk(activity, new CallbackListener() {
            @Override
            public void onSuccess(String s) {
                done.add("success");
            }

            @Override
            public void onFaild(String s) {
                done.add("faild");
            }

            @Override
            public void onCannel() {
            }
        });
        // Ends on any recorded callback, success or failure alike.
        HttpHelperTest.waitFor(() -> !done.isEmpty());
        return PlatformServer.await("init").form();
    }

    @Test
    public void firstRunSavesTheDidThenLaterRunsSendIt() throws Exception {
        // The first run sends first=1, stores a new did and clears isFrist. The second run sends
        // that stored did and no first field.
        assertEquals("1", initSdk().get("first"));
        String did = GdInit.sharedPreferences.getString("my_imei_data", "");
        assertFalse(did.isEmpty());
        assertFalse(GdInit.sharedPreferences.getBoolean("isFrist", true));
        assertEquals(did, GdInit.infoBean.getImeiId());

        PlatformServer.reset();
        Map<String, String> next = initSdk();
        assertNull(next.get("first"));
        assertEquals(did, next.get("did"));
    }

    @Test
    public void failedRequestStillEndsTheWaitAndSavesNothing() throws Exception {
        // Even with a 500 response the listener gets success and the splash's finish flag is set,
        // so nothing waits forever. Neither isFrist nor the did is written.
        PlatformServer.failNext(500);
        initSdk();
        assertTrue(GdSplashActivity.isCpSdkInitFinish);
        assertEquals(Collections.singletonList("success"), done);
        assertTrue(GdInit.sharedPreferences.getBoolean("isFrist", true));
        assertEquals("", GdInit.sharedPreferences.getString("my_imei_data", ""));
    }
}
