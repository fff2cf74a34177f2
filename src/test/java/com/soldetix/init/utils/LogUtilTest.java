/*
 * Checks that LogUtil appends to log.txt under LogUtil.logPath only while GdInit.isWriteLogToFile
 * is set, writing one line per call, each starting with a timestamp and a colon.
 */
package com.soldetix.init.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldetix.init.GdInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** File log lines in Soldetix/log.txt on external storage. */
@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void linesAreAppendedOnlyWhileFileLoggingIsOn() throws Exception {
        File log = new File(LogUtil.logPath, "log.txt");
        log.delete();
        log.getParentFile().delete();
        // With the flag off the file must not even be created, which is why the file and its
        // folder are deleted first.
        GdInit.isWriteLogToFile = false;
        LogUtil.i("file log off");
        assertFalse(log.exists());

        GdInit.isWriteLogToFile = true;
        LogUtil.i("file log info");
        LogUtil.e("file log error");
        // The flag is static, so it is turned back off as soon as the two lines are written.
        GdInit.isWriteLogToFile = false;
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals("Soldetix", log.getParentFile().getName());
        assertEquals(2, lines.size());
        // The expected shape is yyyy-MM-dd HH:mm:ss, then a colon, then the message, with no space
        // before the message.
        assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:file log info"));
        assertTrue(lines.get(1), lines.get(1).endsWith(":file log error"));
    }
}
