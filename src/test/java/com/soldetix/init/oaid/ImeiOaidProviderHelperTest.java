/*
 * Checks how the OAID reaches GdInit.oaid and the my_oaid_data preference. It covers application
 * start, a later start that reuses the stored value, and a fallback provider when the chosen
 * version cannot load.
 */
package com.soldetix.init.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.soldetix.init.GdInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The OAID from the MSA stand-in into GdInit.oaid and prefs. */
@RunWith(RobolectricTestRunner.class)
public class ImeiOaidProviderHelperTest {

    @Test
    public void appStartStoresTheOaidAndLaterStartsReuseIt() {
        String oaid = GdInit.oaid;
        assertFalse(oaid.isEmpty());
        assertEquals(oaid, GdInit.sharedPreferences.getString("my_oaid_data", ""));

        // With a value stored, running onCreate again takes that value and leaves the preference
        // as it was.
        GdInit.sharedPreferences.edit().putString("my_oaid_data", "stored-oaid").commit();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("stored-oaid", GdInit.oaid);
        assertEquals("stored-oaid", GdInit.sharedPreferences.getString("my_oaid_data", ""));
    }

    @Test
    public void versionWithoutItsNativeLibraryFallsBackToAnotherProvider() {
        Application app = RuntimeEnvironment.getApplication();
        String device = GdInit.oaid;
        // Clearing oaid proves getOaid refills it. Version 2_0_0 lacks its native library here, so
        // the value must come from another provider and equal the device's.
        GdInit.oaid = "";
        GdInit.oaidVer = "2_0_0";
        ImeiOaidProviderHelper.getOaid(app);
        assertEquals(device, GdInit.oaid);
    }
}
