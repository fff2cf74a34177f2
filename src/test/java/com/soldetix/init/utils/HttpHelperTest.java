/*
 * Exercises both HttpHelper.post forms against PlatformServer. One form answers through a listener
 * with an HttpBean; the other answers through a Handler message whose what is the status code and
 * whose obj is the reply. Replies arrive on the main looper, so each test pumps it with waitFor
 * until a result appears. Together the tests cover the common post data prefix, the cookie sent
 * back on the next request, the status codes for server errors and for refused or silent servers,
 * listeners kept apart, and the extra report made for one channel name.
 */
package com.soldetix.init.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldetix.init.GdInit;
import com.soldetix.init.bean.HttpBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.platform.PlatformServer;

/** HttpHelper's two post forms against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    /**
     * Filled by the listener in post; it is cleared before each post so that answers.get(0) is
     * that post's reply.
     */
    private final List<HttpBean> answers = new ArrayList<>();

    @Before
    public void platform() {
        PlatformServer.reset();
        GdInit.initPostData(RuntimeEnvironment.getApplication());
        // An empty cookie means the first request below must go out with no Cookie header.
        GdInit.infoBean.setCookieStr("");
    }

    /** Runs the main looper (and its clock) until done holds, for at most about 20 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 25 ms of real time so background threads can progress, then advances
        // the looper clock by 100 ms so posted callbacks and delayed messages such as timeouts run
        // far sooner than in real time.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The condition is checked once more after the loop so that a timeout fails here rather
        // than later on an empty list.
        assertTrue("timed out", done.getAsBoolean());
    }

    private HttpBean post(String type, String data) throws InterruptedException {
        answers.clear();
        HttpHelper.getInstance().post(type, data, answers::add);
        waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void bothFormsPostTheCommonDataAndSendTheCookieBack() throws Exception {
        HttpBean bean = post("privilege", "&type=get");
        assertEquals(HttpStatusCode.SUCCESS, bean.getCode());
        PlatformServer.Request first = PlatformServer.await("privilege");
        assertEquals(first.answer, bean.getReturnData());
        // The body is the common post data with the caller's data appended unchanged, e.g.
        // getPostData() followed by "&type=get".
        assertEquals(GdInit.infoBean.getPostData() + "&type=get", first.body);
        assertNull(first.cookie);

        List<String> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                messages.add(m.what + ":" + m.obj);
            }
        };
        HttpHelper.getInstance().post(handler, "ad", "&channelinfo=c1");
        waitFor(() -> !messages.isEmpty());
        PlatformServer.Request second = PlatformServer.await("ad");
        // The message joins what and obj, so "SUCCESS:answer" checks both the code and the raw
        // reply.
        assertEquals(HttpStatusCode.SUCCESS + ":" + second.answer, messages.get(0));
        assertEquals("c1", second.form().get("channelinfo"));
        // Only the part before the first ';' of the stored cookie is sent back; a stored "a=1;
        // Path=/" would have to arrive as the header "a=1".
        assertEquals(GdInit.infoBean.getCookieStr().split(";")[0], second.cookie);
    }

    @Test
    public void serverErrorIsFailureAndRefusedConnectionIsOther() throws Exception {
        PlatformServer.failNext(500);
        HttpBean bean = post("init", "");
        assertEquals(HttpStatusCode.FAILURE, bean.getCode());
        // A server error maps to FAILURE, with the status code appended to the message; a refused
        // connection maps to OTHER instead.
        assertEquals("网络状态出错!500", bean.getMsg());

        PlatformServer.refuseConnections();
        bean = post("init", "");
        assertEquals(HttpStatusCode.OTHER, bean.getCode());
        assertTrue(bean.getMsg(), bean.getMsg().startsWith("请求失败!"));
    }

    @Test
    public void eachPostAnswersItsOwnListener() throws Exception {
        List<HttpBean> first = new ArrayList<>();
        HttpHelper.getInstance().post("privilege", "&type=get", first::add);
        // A null listener is passed here, and the test expects it to be accepted while its reply
        // goes nowhere.
        HttpHelper.getInstance().post("crash", "&crashInfo=x", null);
        HttpBean second = post("init", "");
        waitFor(() -> !first.isEmpty());
        // One reply in each list shows that replies are neither crossed nor duplicated between
        // listeners.
        assertEquals(1, first.size());
        assertEquals(1, answers.size());
        assertEquals(PlatformServer.await("privilege").answer, first.get(0).getReturnData());
        assertEquals(PlatformServer.await("init").answer, second.getReturnData());
    }

    @Test
    public void aServerThatNeverAnswersTimesOutAndLaterPostsStillGo() throws Exception {
        PlatformServer.answerNothing();
        // A server that never answers must still end as OTHER, which relies on the clock advance
        // in waitFor; after the reset, a later post must succeed.
        assertEquals(HttpStatusCode.OTHER, post("init", "").getCode());
        PlatformServer.reset();
        assertEquals(HttpStatusCode.SUCCESS, post("init", "").getCode());
    }

    @Test
    public void huaweiChannelReportsEachRequest() throws Exception {
        // This channel name makes each request also post an api_report_log record holding the full
        // URL, the posted data, the reply and the status.
        GdInit.channelName = "huawei";
        post("privilege", "&type=get");
        JSONObject report = new JSONObject(PlatformServer.await("api_report_log").body);
        assertEquals(GdInit.infoBean.getSdkUrl() + "privilege", report.getString("path"));
        assertEquals(GdInit.infoBean.getPostData() + "&type=get", report.getString("param"));
        assertEquals(PlatformServer.await("privilege").answer, report.getString("resp"));
        assertEquals("200", report.getString("status"));
    }
}
