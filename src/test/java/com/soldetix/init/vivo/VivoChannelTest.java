/*
 * Drives the channel code through GdChannel as a game would, choosing VivoUnionSDK's answers
 * through its static fields for each test. resetSdk clears the static state in VivoUnionSDK and
 * Init before every test, because that state would otherwise carry over. Helpers build an activity
 * already passed through GdActivity.onCreate, pump the main looper, search a view tree, and build
 * purchase, game log and deep-link inputs. The tests cover login with the privacy dialog and the
 * permission request, purchase signing and stored order numbers, real-name checks, logout, role
 * reporting and the float view, the anti-addiction callback, deep links and the push registration
 * id.
 */
package com.soldetix.init.vivo;

import static com.soldetix.init.utils.HttpHelperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldetix.init.GdActivity;
import com.soldetix.init.GdChannel;
import com.soldetix.init.GdInit;
import com.soldetix.init.bean.LoginInfoBean;
import com.soldetix.init.bean.PurchaseBean;
import com.soldetix.init.bean.ReportingLogBean;
import com.vivo.push.PushClient;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import stub.platform.PlatformServer;

/** The vivo channel (login, logout, purchase, game log, anti-addiction, deep link, push) reached through GdChannel as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class VivoChannelTest {

    /**
     * Each field reset here is static and some tests change it, so without this step one test's
     * pay info, real-name flags or order lists would leak into the next.
     */
    @Before
    public void resetSdk() {
        PlatformServer.reset();
        VivoUnionSDK.lastPayInfo = null;
        VivoUnionSDK.realNamed = true;
        VivoUnionSDK.realNameQueryFails = false;
        VivoUnionSDK.payNext = false;
        VivoUnionSDK.missedOrders.clear();
        VivoUnionSDK.reportedOrders.clear();
        Init.mFloating = null;
        Init.isFromGameCenter = false;
    }

    /**
     * Builds a fully set-up Activity and runs GdActivity.onCreate on it, which each test does
     * before calling GdChannel.
     */
    static Activity game() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        GdActivity.onCreate(a);
        return a;
    }

    /**
     * Runs every message already due on the main looper without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the given type, also matching its text
     * when text is non-null, or null when nothing matches; text matching casts to TextView, so a
     * non-null text suits only TextView types.
     */
    public static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) {
            return type.cast(v);
        }
        // The condition re-checks instanceof ViewGroup, so leaf views skip the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void loginFromTheGameGivesTheLoginInfo() throws Exception {
        // initState is private, so reflection sets it back to the constant unInited; the raw Enum
        // cast lets valueOf work without naming the enum type.
        Field state = Init.class.getDeclaredField("initState");
        state.setAccessible(true);
        state.set(null, Enum.valueOf((Class<Enum>) state.getType(), "unInited"));
        Activity a = game();
        final LoginInfoBean[] got = new LoginInfoBean[1];
        GdChannel.gameLogin(a, b -> got[0] = b);
        // Asking to log in twice before init finishes must leave the wait toast checked below as
        // the latest toast.
        GdChannel.gameLogin(a, b -> got[0] = b);
        assertEquals("努力初始化中，请稍后!", ShadowToast.getTextOfLatestToast());

        // Half a second of looper time lets the privacy dialog fragment appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        android.app.DialogFragment privacy = (android.app.DialogFragment) a.getFragmentManager().findFragmentByTag("dysdk_privacy_fragment");
        // Tapping the agree text must record the agreement in both VivoUnionSDK and the
        // privacy_pass preference, then request permissions with code 235 while still posting
        // nothing to init.
        find(privacy.getDialog().getWindow().getDecorView(), TextView.class, "同意").performClick();
        idle();
        assertTrue(VivoUnionSDK.privacyAgreed && Init.sharedPreferences.getBoolean("privacy_pass", false));
        assertEquals(235, shadowOf(a).getLastRequestedPermission().requestCode);
        assertTrue(PlatformServer.received("init").isEmpty());

        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // An all-zero results array means PERMISSION_GRANTED for every permission, since that
        // constant is 0; only then does init run and login finish.
        GdChannel.onRequestPermissionsResult(a, 235, perms, new int[perms.length]);
        waitFor(() -> got[0] != null);
        // first=1 marks the first start; afterwards isFrist is false and the device id is saved
        // under my_imei_data.
        assertEquals("1", PlatformServer.await("init").form().get("first"));
        assertTrue(!GdInit.sharedPreferences.getBoolean("isFrist", true) && !GdInit.infoBean.getImeiId().isEmpty());
        assertEquals(GdInit.infoBean.getImeiId(), GdInit.sharedPreferences.getString("my_imei_data", ""));
        assertEquals(0, got[0].getStatus());
        // The login data must carry the open token URL-encoded in UTF-8, along with the push
        // regId.
        assertEquals(URLEncoder.encode(VivoUnionSDK.openToken, "UTF-8"), got[0].getData().getString("opentoken"));
        assertEquals(PushClient.getInstance(RuntimeEnvironment.getApplication()).getRegId(), got[0].getData().getString("regId"));
    }

    @Test
    public void unpaidPurchaseStoresNothingAndARefusedSignToasts() throws Exception {
        Activity a = game();
        VivoUnionSDK.login(a);
        // payNext is false from resetSdk, so this purchase is signed and handed to VivoUnionSDK
        // but never paid, and VIVO_TRANS_NO stays empty.
        GdChannel.gamePurchase(a, purchase("o1"));
        waitFor(() -> VivoUnionSDK.lastPayInfo != null);
        JSONObject sent = new JSONObject(PlatformServer.await("checklogin").form().get("data"));
        assertEquals("getpaysign", sent.getString("gdtype"));
        VivoPayInfo pay = VivoUnionSDK.lastPayInfo;
        // An amount of 6 from purchase() arrives as orderAmount "600": 6 × 100 = 600.
        assertEquals("600", pay.orderAmount);
        assertEquals(VivoUnionSDK.openId, pay.extUid);
        assertEquals(32, pay.vivoSignature.length());
        assertEquals("", Init.sharedPreferences.getString("VIVO_TRANS_NO", ""));

        final int toasts = ShadowToast.shownToastCount();
        // An empty order id and then a refused connection each show one toast; counting toasts
        // separates the two waits, and the last toast must be the sign failure text.
        GdChannel.gamePurchase(a, purchase(""));
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        PlatformServer.refuseConnections();
        GdChannel.gamePurchase(a, purchase("o3"));
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("获取签名失败，请重试！", ShadowToast.getTextOfLatestToast());
        // lastPayInfo still holds o1, so neither of the two failed attempts reached payment.
        assertEquals("o1", VivoUnionSDK.lastPayInfo.cpOrderNo);
    }

    @Test
    public void paidOrdersAreStoredAndReportedByOnPurchaseAndMissedOnesAfterLogin() throws Exception {
        Activity a = game();
        VivoUnionSDK.login(a);
        for (String order : new String[]{"o1", "o2"}) {
            // The loop waits for payNext to go false again, which the test takes as the sign that
            // this order's payment finished.
            VivoUnionSDK.payNext = true;
            GdChannel.gamePurchase(a, purchase(order));
            waitFor(() -> !VivoUnionSDK.payNext);
        }
        List<OrderResultInfo> missed = VivoUnionSDK.missedOrders.get(VivoUnionSDK.openId);
        List<String> paid = Arrays.asList(missed.get(0).getTransNo(), missed.get(1).getTransNo());
        // Paid trans numbers are stored in VIVO_TRANS_NO joined by '@'; trans numbers t1 and t2
        // would give "t1@t2".
        assertEquals(paid.get(0) + "@" + paid.get(1), Init.sharedPreferences.getString("VIVO_TRANS_NO", ""));

        // onLoginSucc must query this account's missed orders, report them as one list, and empty
        // the missed list.
        GdChannel.onLoginSucc(a);
        assertTrue(missed.isEmpty());
        assertEquals(paid, VivoUnionSDK.reportedOrders.get(VivoUnionSDK.reportedOrders.size() - 1));
        VivoUnionSDK.reportedOrders.clear();
        // onPurchase reports the stored numbers once more and then clears VIVO_TRANS_NO.
        GdChannel.onPurchase(a, 0);
        assertEquals(Collections.singletonList(paid), VivoUnionSDK.reportedOrders);
        assertEquals("", Init.sharedPreferences.getString("VIVO_TRANS_NO", ""));
    }

    static PurchaseBean purchase(String order) {
        PurchaseBean b = new PurchaseBean();
        b.setOrderId(order);
        b.setAmount(6);
        b.setGoodsName("60钻石");
        b.setCallback("cb");
        b.setPlayerId("p1");
        b.setLevel("8");
        return b;
    }

    @Test
    public void realNameNotSetOpensTheFormAndAFailedQueryAsksToRestart() {
        Activity a = game();
        // realNamed false sends login to the real-name form, and fillRealNameStatus picks its
        // result: 2 gives the failure toast and 1 the success toast.
        VivoUnionSDK.realNamed = false;
        VivoUnionSDK.fillRealNameStatus = 2;
        VivoUnionSDK.login(a);
        assertEquals("实名制失败", ShadowToast.getTextOfLatestToast());
        VivoUnionSDK.realNamed = false;
        VivoUnionSDK.fillRealNameStatus = 1;
        VivoUnionSDK.login(a);
        assertEquals("实名制成功", ShadowToast.getTextOfLatestToast());

        // When the real-name query itself fails, login must show the anti-addiction alert dialog
        // instead.
        VivoUnionSDK.realNameQueryFails = true;
        VivoUnionSDK.login(a);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("防沉迷提示", shadowOf(d).getTitle().toString());
    }

    @Test
    public void logoutCallsTheGameAndClearsTheAccount() {
        Activity a = game();
        VivoUnionSDK.login(a);
        // A missed order is planted so that a later onLoginSucc would report it if an account were
        // still set.
        VivoUnionSDK.missedOrders.put(VivoUnionSDK.openId, new ArrayList<OrderResultInfo>(
                Collections.singletonList(new OrderResultInfo("o1", "t1", "600"))));
        final int[] calls = new int[2];
        // gameLogout must call the game's listener at once and clear the account, so the following
        // onLoginSucc reports nothing.
        GdChannel.gameLogout(a, () -> calls[0]++);
        assertEquals(1, calls[0]);
        GdChannel.onLoginSucc(a);
        assertTrue("no account, no missed-order query", VivoUnionSDK.reportedOrders.isEmpty());

        GdChannel.setAppLogoutListener(a, () -> calls[1]++);
        // A logout raised from the SDK side must reach the listener given to setAppLogoutListener.
        VivoUnionSDK.accountCallback.onVivoAccountLogout(0);
        assertEquals(1, calls[1]);

        GdChannel.appLogout(a);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // appLogout asks first; the negative button only closes the dialog and leaves the activity
        // running.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(!d.isShowing() && !a.isFinishing());
    }

    @Test
    public void gameLogReportsTheRoleAndStartsTheFloatViewAtLevelSeven() {
        Activity a = game();
        // A type 3 log must hand the role id, level and server id to VivoUnionSDK.roleInfo.
        GdChannel.gameLog(a, log(3, "5"));
        assertEquals("p1", VivoUnionSDK.roleInfo.roleId);
        assertEquals("5", VivoUnionSDK.roleInfo.roleLevel);
        assertEquals("s1", VivoUnionSDK.roleInfo.serviceAreaId);

        // With a gift count of 0, type 2 at level 6 and type 4 at level 8 leave mFloating null,
        // and type 2 at level 8 creates it; after mFloating is cleared, type 4 at level 7 creates
        // it again.
        Init.sharedPreferences.edit().putInt("dysdk_gift_num", 0).commit();
        GdChannel.gameLog(a, log(2, "6"));
        GdChannel.gameLog(a, log(4, "8"));
        assertNull(Init.mFloating);
        GdChannel.gameLog(a, log(2, "8"));
        assertNotNull(Init.mFloating);
        Init.mFloating = null;
        GdChannel.gameLog(a, log(4, "7"));
        assertNotNull(Init.mFloating);
    }

    static ReportingLogBean log(int type, String level) {
        ReportingLogBean b = new ReportingLogBean();
        b.setType(type);
        b.setLevel(level);
        b.setPlayerId("p1");
        b.setPlayerName("角色");
        b.setServerId("s1");
        b.setServerName("一区");
        return b;
    }

    @Test
    public void fcmAnswersZero() {
        final int[] code = {-1};
        // gameShowFcm must answer synchronously with 0; code starts at -1 so that a missing
        // callback fails.
        GdChannel.gameShowFcm(game(), c -> code[0] = c);
        assertEquals(0, code[0]);
    }

    @Test
    public void deepLinkOpensExportedActivitiesAndMarksTheGameCentre() {
        // A gdsshx link with mod=open names a package and class; CustomActivity starts that
        // activity and finishes, and a fromPackage of com.vivo.game also sets isFromGameCenter and
        // shows the welcome toast.
        CustomActivity c = Robolectric.buildActivity(CustomActivity.class,
                open("com.soldetix.init", SplashActivity.class.getName()).putExtra("fromPackage", "com.vivo.game")).create().get();
        Intent next = shadowOf(c).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Init.isFromGameCenter && c.isFinishing());
        assertEquals("欢迎您从游戏中心来！", ShadowToast.getTextOfLatestToast());

        // A class in this package that is not an exported activity must not be started, while
        // another package's activity is started by its component.
        c = Robolectric.buildActivity(CustomActivity.class, open("com.soldetix.init", "com.pelvero.GYActivity")).create().get();
        assertNull("not exported", shadowOf(c).getNextStartedActivity());
        c = Robolectric.buildActivity(CustomActivity.class, open("com.other.game", "com.other.game.Main")).create().get();
        assertEquals("com.other.game", shadowOf(c).getNextStartedActivity().getComponent().getPackageName());
        // With checkActivities(true), an intent that resolves to no activity is not silently
        // recorded, so the absent package covers the path where starting fails and the activity
        // still finishes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        c = Robolectric.buildActivity(CustomActivity.class, open("com.absent.game", "com.absent.game.Main")).create().get();
        assertTrue("not installed", c.isFinishing());
    }

    static Intent open(String pkg, String cls) {
        // The package and class go into the query string as given, without encoding.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("gdsshx://game.gd.com/start?mod=open&package=" + pkg + "&class=" + cls));
    }

    @Test
    public void pushRegIdReachesTheReceiver() {
        // Pending main-looper work runs after mainRun is set to debug; the regId line is then
        // matched by suffix among the dysdk logs, so any prefix on the message is ignored.
        com.soldetix.init.GdInit.mainRun = "debug";
        idle();
        String regId = PushClient.getInstance(RuntimeEnvironment.getApplication()).getRegId();
        assertNotNull(regId);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dysdk")) {
            logged |= item.msg.endsWith("vivo push regId:" + regId);
        }
        assertTrue(logged);
    }
}
