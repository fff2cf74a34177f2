/*
 * Checks three GdInit helpers through the static infoBean and fragmentManager they share.
 * checkInit and initPostData build the common request string from the stored did, the OAID and the
 * Android id. initOri turns the screen orientation into a number, and checkFragmentsFromTag
 * reports whether a tag is free in the current fragment manager.
 */
package com.soldetix.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of initPostData/checkInit, initOri and checkFragmentsFromTag. */
@RunWith(RobolectricTestRunner.class)
public class GdInitTest {

    @Test
    public void commonRequestDataIsBuiltOnceFromIdsAndPrefs() {
        Context app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each source gets a distinct value so the expected string shows where each key comes
        // from: did from my_imei_data, oaid from GdInit.oaid and androidId from Settings.Secure.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
        GdInit.sharedPreferences.edit().putString("my_imei_data", "did7").commit();
        GdInit.oaid = "oa9";
        // Emptying postData and agent makes checkInit build both afresh.
        GdInit.infoBean.setPostData("");
        GdInit.infoBean.setAgent("");

        GdInit.checkInit(activity);
        assertEquals("topGameId=1001&gameId=2001&channelId=3001&did=did7&oaid=oa9&androidId=a1d", GdInit.infoBean.getPostData());
        assertEquals("did7", GdInit.infoBean.getImeiId());
        assertFalse(GdInit.infoBean.getAgent().isEmpty());

        // With postData already filled, checkInit leaves it alone even though oaid is now null.
        // Only initPostData rebuilds it, and the null oaid then gives an empty value between oaid=
        // and &androidId=.
        GdInit.oaid = null;
        GdInit.checkInit(activity);
        assertTrue("kept while not empty", GdInit.infoBean.getPostData().contains("&oaid=oa9&"));
        GdInit.initPostData(app);
        assertTrue(GdInit.infoBean.getPostData().contains("&oaid=&androidId="));
    }

    @Test
    public void orientationTwoForPortraitOneForLandscape() {
        // Default qualifiers give portrait, which maps to 2. "+land" changes the configuration for
        // activities built afterwards, which gives 1.
        GdInit.initOri(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(2, GdInit.infoBean.getOri());
        RuntimeEnvironment.setQualifiers("+land");
        GdInit.initOri(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(1, GdInit.infoBean.getOri());
    }

    @Test
    public void fragmentTagIsFreeOnlyWithAManagerAndNoFragmentUnderIt() {
        // With no manager a tag counts as taken. After a fragment is committed synchronously under
        // a tag, that tag is taken while other tags stay free.
        GdInit.fragmentManager = null;
        assertFalse(GdInit.checkFragmentsFromTag("dysdk_webview_fragment"));
        GdInit.fragmentManager = Robolectric.buildActivity(Activity.class).setup().get().getFragmentManager();
        assertTrue(GdInit.checkFragmentsFromTag("dysdk_webview_fragment"));
        GdInit.fragmentManager.beginTransaction().add(new Fragment(), "dysdk_webview_fragment").commitNow();
        assertFalse(GdInit.checkFragmentsFromTag("dysdk_webview_fragment"));
        assertTrue(GdInit.checkFragmentsFromTag("dysdk_privacy_fragment"));
    }
}
