/*
 * Checks that an uncaught exception on a plain thread is both posted to the crash path and
 * appended to log.txt. It also checks that the handler passes the throwable on to the default
 * handler it replaced. Both tests start a thread that throws and join it with a 10 s limit before
 * asserting.
 */
package com.soldetix.init.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldetix.init.GdInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.platform.PlatformServer;

/** An uncaught exception reaches the platform's "crash" and the log file. */
@RunWith(RobolectricTestRunner.class)
public class CrashCatchHandlerTest {

    @Test
    public void uncaughtExceptionIsPostedAndWrittenToTheLogFile() throws Exception {
        PlatformServer.reset();
        GdInit.initPostData(RuntimeEnvironment.getApplication());
        // The file and then its folder are deleted so that the later read shows the handler
        // created them; the folder delete succeeds only once the folder is empty.
        File log = new File(LogUtil.logPath, "log.txt");
        log.delete();
        log.getParentFile().delete();

        Thread game = new Thread(() -> {
            throw new IllegalStateException("uncaught crash", new IOException("disk"));
        });
        game.start();
        game.join(10000);

        // The crashInfo form field must open with the package line, contain a MODEL line, and
        // carry the full stack trace including its Caused by section.
        String crash = PlatformServer.await("crash").form().get("crashInfo");
        assertTrue(crash.startsWith("包名：com.soldetix.init\n"));
        assertTrue(crash.contains("\nMODEL："));
        assertTrue(crash.contains("java.lang.IllegalStateException: uncaught crash"));
        assertTrue(crash.contains("Caused by: java.io.IOException: disk"));
        String written = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(written.contains("java.lang.IllegalStateException: uncaught crash"));
    }

    @Test
    public void theCrashGoesOnToTheHandlerItReplaced() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        // This handler is installed before init so that it is the one CrashCatchHandler finds and
        // must pass the crash to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        CrashCatchHandler.getInstance().init(RuntimeEnvironment.getApplication());
        // init runs twice: passedOn must still get exactly one call, so a second init must not
        // deliver the crash twice.
        CrashCatchHandler.getInstance().init(RuntimeEnvironment.getApplication());
        Thread game = new Thread(() -> {
            throw new IllegalStateException("passed on");
        });
        game.start();
        game.join(10000);
        assertEquals(1, passedOn.size());
        assertEquals("passed on", passedOn.get(0).getMessage());
    }
}
