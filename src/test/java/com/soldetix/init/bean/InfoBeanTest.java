package com.soldetix.init.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.soldetix.init.GdApplication;
import com.soldetix.init.GdInit;
import com.soldetix.init.utils.LogUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * The file log's other switch: a GD_ADSDK_PRE folder, there before the app starts, turns on the file log
 * and the pre-release server. The configuration is one of its own, so GdInit loads afresh after
 * the folder is made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InfoBeanTest.PreReleaseApp.class, instrumentedPackages = "com.soldetix.init.bean")
public class InfoBeanTest {

    public static class PreReleaseApp extends GdApplication {
        @Override
        public void onCreate() {
            // The folder is made before super.onCreate, because it must exist when GdApplication
            // starts.
            preFolder().mkdirs();
            super.onCreate();
        }
    }

    private static File preFolder() {
        return new File(Environment.getExternalStorageDirectory(), "GD_ADSDK_PRE");
    }

    @After
    public void tearDown() {
        // isWriteLogToFile is static, so it is reset by hand. Otherwise the file log would stay on
        // for later tests.
        preFolder().delete();
        new File(LogUtil.logPath, "log.txt").delete();
        GdInit.isWriteLogToFile = false;
    }

    @Test
    public void preReleaseFolderSwitchesServerAndFileLog() throws Exception {
        // With the folder present, the -pre server address is chosen.
        assertEquals("https://cpsdk-pre.platform.example/", GdInit.infoBean.getSdkUrl());
        LogUtil.i("pre-release log line");
        File log = new File(LogUtil.logPath, "log.txt");
        assertTrue(log.exists());
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("pre-release log line"));
    }
}
