/*
 * Opens the SDK web dialog on a fresh activity before each test and drives its GdWebView through
 * onJsPrompt calls from a page under the SDK URL, pumping the looper until the result listener
 * fires. The tests cover pay for each pay_type value, the httpPost, getDid and checkWxPay actions,
 * and a prompt from a page outside the SDK URL.
 */
package com.soldetix.init.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.JsPromptResult;

import com.soldetix.init.GdInit;
import com.soldetix.init.fragment.WebViewDailogFragmentTest;
import com.soldetix.init.utils.HttpHelperTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.platform.PlatformServer;

/** A page's prompts in GdWebView, shown in the SDK's web dialog. */
@RunWith(RobolectricTestRunner.class)
public class GdWebViewTest {
    private GdWebView web;

    @Before
    public void openPage() {
        PlatformServer.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GdInit.initPostData(activity);
        web = WebViewDailogFragmentTest.open(activity);
    }

    private String prompt(String message, String value) throws Exception {
        String[] answer = new String[1];
        // The listener copies the string result out when the result is confirmed, so answer stays
        // null until the action has answered.
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        // The page URL is the SDK URL plus pay/index, which the view treats as one of its own
        // pages.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, GdInit.infoBean.getSdkUrl() + "pay/index", message, value, result);
        HttpHelperTest.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    private static JSONObject payResult() throws Exception {
        // Reads the result object of the last pay reply, so the tests take the expected URLs from
        // the server's answer rather than fixing them.
        return new JSONObject(PlatformServer.await("pay").answer).getJSONObject("result");
    }

    @Test
    public void payOpensTheOrderOfEachTypeOrShowsTheRefusal() throws Exception {
        // pay_type alipay must load the reply's data.url in the view.
        assertEquals("ok", prompt("pay", "&pay_type=alipay&amount=6"));
        assertEquals(payResult().getJSONObject("data").getString("url"), shadowOf(web).getLastLoadedUrl());

        assertEquals("ok", prompt("pay", "&pay_type=wxpay&amount=6"));
        JSONObject wx = payResult().getJSONObject("data");
        String safe = wx.getString("safe_url");
        assertEquals(wx.getString("mweb_url") + "&redirect_url=" + safe + "%3A%2F%2F", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://" + safe, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        // A pay_type the server refuses answers err and toasts the reply's result string.
        assertEquals("err", prompt("pay", "&pay_type=unionpay&amount=6"));
        assertEquals(new JSONObject(PlatformServer.await("pay").answer).getString("result"), ShadowToast.getTextOfLatestToast());

        // wxpayqrcode hides the web dialog and shows an alert for scanning instead.
        assertEquals("ok", prompt("pay", "&pay_type=wxpayqrcode&amount=6"));
        assertFalse(WebViewDailogFragmentTest.shown());
        assertEquals("请使用微信扫码支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void httpPostGetDidAndCheckWxPayAnswerThePage() throws Exception {
        String body = prompt("httpPost", "privilege@@@type=get&giftnum=0");
        PlatformServer.Request sent = PlatformServer.await("privilege");
        assertEquals(sent.answer, body);
        // The data after @@@ is appended to the common post data with a leading '&':
        // "type=get&giftnum=0" arrives as "...&type=get&giftnum=0".
        assertTrue(sent.body.endsWith("&type=get&giftnum=0"));
        GdInit.infoBean.setImeiId("did-web");
        assertEquals("did-web", prompt("getDid", ""));
        // With no payment started in this test, checkWxPay answers err.
        assertEquals("err", prompt("checkWxPay", ""));

        JsPromptResult outside = new JsPromptResult(r -> { });
        // A page outside the SDK URL gets false and no result, so it cannot read the device id.
        assertFalse(shadowOf(web).getWebChromeClient().onJsPrompt(web, "https://pay.example/page", "getDid", "", outside));
        assertNull(outside.getStringResult());
    }
}
