/*
 * Checks ApiLogUtils against PlatformServer. Each test posts a log record and then waits on a
 * blocking queue that the listener fills from whichever thread answers, so results are read with a
 * timed poll rather than straight after the call. The first test decodes the posted JSON body,
 * whose param field itself holds a JSON string. The second drives the failure path with a server
 * error and then with refused connections.
 */
package com.soldetix.init.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.soldetix.init.GdInit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.platform.PlatformServer;

/** The JSON record posted to the report address, and the listener told. */
@RunWith(RobolectricTestRunner.class)
public class ApiLogUtilsTest {
    /**
     * Holds one entry per listener call, prefixed ok: or faild:, so a test can tell which callback
     * fired and with what text; the LinkedBlockingQueue hands a value from the answering thread to
     * the test thread.
     */
    private final BlockingQueue<String> told = new LinkedBlockingQueue<>();
    private final CallbackListener listener = new CallbackListener() {
        @Override
        public void onSuccess(String s) {
            told.add("ok:" + s);
        }

        @Override
        public void onFaild(String s) {
            told.add("faild:" + s);
        }

        // Cancel records nothing, so a cancel would show up as a poll timing out and returning
        // null, which fails the comparison.
        @Override
        public void onCannel() {
        }
    };

    @Before
    public void platform() {
        // The reset comes first so that the requests awaited below belong only to this test;
        // initPostData runs before any post, and the assertions compare against GdInit fields
        // afterwards.
        PlatformServer.reset();
        GdInit.initPostData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void reportLogToServerPostsTheRecord() throws Exception {
        ApiLogUtils.reportLogToServer("login", "report message", listener);
        PlatformServer.Request sent = PlatformServer.await("api_report_log");
        // The success callback must carry the server's answer text unchanged; poll waits up to 10
        // s.
        assertEquals("ok:" + sent.answer, told.poll(10, TimeUnit.SECONDS));
        JSONObject record = new JSONObject(sent.body);
        assertEquals("login", record.getString("path"));
        assertEquals(GdInit.topGameId, record.getInt("tgid"));
        assertEquals(GdInit.infoBean.getAndroidId(), record.getString("did"));
        assertEquals("200", record.getString("status"));
        // param is a JSON string nested inside the record, so it is parsed a second time to read
        // msg and model.
        JSONObject param = new JSONObject(record.getString("param"));
        assertEquals("report message", param.getString("msg"));
        assertEquals(Build.MODEL, param.getString("model"));
    }

    @Test
    public void serverErrorOrNoConnectionGoesToOnFaild() throws Exception {
        PlatformServer.failNext(500);
        // The status argument stays "200" here, so the failure text expected below follows the
        // HTTP 500 reply and not that field.
        ApiLogUtils.getInstance().postApiLog("p", "d", "", "s", "e", "200", listener);
        assertEquals("faild:Internal Server Error", told.poll(10, TimeUnit.SECONDS));
        PlatformServer.refuseConnections();
        ApiLogUtils.getInstance().postApiLog("p", "d", "", "s", "e", "200", listener);
        // With no connection the text varies, so only the faild: prefix is checked.
        assertTrue(told.poll(10, TimeUnit.SECONDS).startsWith("faild:"));
    }
}
