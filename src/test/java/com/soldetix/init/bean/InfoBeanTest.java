package com.soldetix.init.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.soldetix.init.GdInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J18's other switch: a GD_ADSDK_PRE folder turns on the file log and the pre-release server. */
@RunWith(RobolectricTestRunner.class)
public class InfoBeanTest {

    @Test
    public void preReleaseFolderSwitchesServerAndFileLog() {
        GdInit.isWriteLogToFile = false;
        assertEquals("https://cpsdk.platform.example/", new InfoBean().getSdkUrl());
        assertFalse(GdInit.isWriteLogToFile);

        File pre = new File(Environment.getExternalStorageDirectory(), "GD_ADSDK_PRE");
        assertTrue(pre.mkdirs());
        try {
            assertEquals("https://cpsdk-pre.platform.example/", new InfoBean().getSdkUrl());
            assertTrue(GdInit.isWriteLogToFile);
        } finally {
            pre.delete();
            GdInit.isWriteLogToFile = false;
        }
    }
}
