/*
 * Tests the LongZhu platform path of GameHost under Robolectric: each test seeds the "userInfo"
 * preferences, builds a GameHost whose config names platformSDK_LongZhu, then drives it through
 * exec calls (the game's side) and js calls (the web page's side). It checks what reaches the game
 * through host.await by callback name, and what the page was sent through the web view's last
 * loaded URL. Looper time is advanced with ShadowLooper.idleMainLooper and real time with settle
 * or settleFor, so asynchronous steps finish before each assertion.
 */
package com.pridevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.dataeye.tracking.sdk.device.identity.ImeiCollector;
import com.pritario.webviewsdklib.WebViewSDK;
import com.pritario.webviewsdklib.activity.WebViewActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LongZhuTest {
    /**
     * The stored user's JSON; tests compare callback payloads against this exact string, so any
     * change must keep it byte-identical.
     */
    private static final String USER = "{\"id\":\"77\",\"chid\":\"c1\",\"instime\":\"1700000000\"}";

    /** The game started on LongZhu, its SDK activated or not, with or without a stored user. */
    private static GameHost start(boolean active, String user) throws Exception {
        // isActive decides whether the SDK starts already activated; with false, the activation
        // path runs and can fail, as in activationFailureShowsToast.
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putBoolean("isActive", active);
        // A null user leaves userInfoStr unset, so the game starts with no stored user and the
        // login page is expected instead of an automatic login.
        if (user != null) {
            prefs.putString("userInfoStr", user);
        }
        // commit writes synchronously, so the preferences are in place before the GameHost below
        // starts the game.
        prefs.commit();
        return new GameHost("platformSDK:platformSDK_LongZhu\n");
    }

    /**
     * The last URL loaded into the page's web view, including javascript: URLs, which is how these
     * tests read what the SDK answered the page.
     */
    private static String pageUrl(GameHost host) {
        return shadowOf(host.webView()).getLastLoadedUrl();
    }

    @Test
    public void activationFailureShowsToast() throws Exception {
        GameHost host = start(false, null);
        // Polls for up to 500 × 20 ms, about 10 s of real time, because the activation request
        // fails asynchronously.
        for (int i = 0; i < 500 && !ShadowToast.showedToast("激活失败，网络错误"); i++) {
            host.settleFor(20);
        }
        assertTrue(ShadowToast.showedToast("激活失败，网络错误"));
        assertNull(host.page());
    }

    @Test
    public void storedUserLogsInWithFloatAndLogoutReopensLoginPage() throws Exception {
        GameHost host = start(true, USER);
        assertEquals(USER, host.await("LoginCallback").getString("JsonStr"));
        assertEquals(View.VISIBLE, host.floatView("SDK").getVisibility());

        host.exec("Logout", "{}");
        // Moves the looper clock 200 ms so delayed main-thread work from the logout runs before
        // settle lets the other threads finish.
        ShadowLooper.idleMainLooper(200);
        host.settle();
        assertEquals("true", host.await("LogoutCallBack").getString("IsSuccess"));
        assertEquals(View.GONE, host.floatView("SDK").getVisibility());
        // After this logout the login page is expected to be open again, built with the configured
        // game id and package.
        assertTrue(pageUrl(host).startsWith(WebViewActivity.PAGE_HOST + "/login?gameid=YOUR_APP_ID&pkg=zzylsy"));
        assertFalse(host.activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).contains("userInfoStr"));

        host.page().finish();
        host.settle();
        // With this setting changed, the second logout below is expected to report success without
        // opening a page.
        WebViewSDK.setLogoutWithLoginPage(host.activity, true, false);
        host.exec("Logout", "{}");
        ShadowLooper.idleMainLooper(200);
        host.settle();
        assertEquals("true", host.await("LogoutCallBack").getString("IsSuccess"));
        assertNull(host.page());
    }

    @Test
    public void loginPageCallsReachTheGame() throws Exception {
        GameHost host = start(true, null);
        // With no stored user, the page's provideUserInfo is expected to return an empty string.
        assertEquals("", host.js("provideUserInfo"));
        host.js("showToast", "hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());

        // The page handing over the user logs in: the page is expected to close, LoginCallback to
        // carry the same JSON, and the float view to show.
        host.js("getUserInfo", USER);
        ShadowLooper.idleMainLooper(200);
        host.settle();
        assertNull(host.page());
        assertEquals(USER, host.await("LoginCallback").getString("JsonStr"));
        assertEquals(View.VISIBLE, host.floatView("SDK").getVisibility());

        host.exec("Logout", "{}");
        ShadowLooper.idleMainLooper(200);
        host.settle();
        host.await("LogoutCallBack");
        // The page's own logOut call is expected to give a second successful LogoutCallBack and to
        // leave exactly one page open, the login page.
        host.js("logOut");
        ShadowLooper.idleMainLooper(200);
        host.settle();
        assertEquals("true", host.await("LogoutCallBack").getString("IsSuccess"));
        assertEquals(1, host.pages.size());
        assertTrue(pageUrl(host).contains("/login?"));
    }

    @Test
    public void payOpensThePayPageAndItsResultIsPaid() throws Exception {
        GameHost host = start(true, USER);
        host.exec("Pay", "{\"uid\":5,\"Amount\":600,\"ItemName\":\"gems\",\"SID\":3,\"attach\":\"o-1\"}");
        assertTrue(pageUrl(host).startsWith(WebViewActivity.PAGE_HOST + "/pay?"));
        // Amount 600 is expected to appear as fee=6.0, that is divided by 100, followed by the
        // uid, item name, SID and attach in this order.
        assertTrue(pageUrl(host).endsWith("&uid=5&fee=6.0&goods=gems&sid=3&attach=o-1"));
        host.js("paymentSuccess", "{\"payAccountId\":\"77\",\"orderId\":\"o-1\",\"amount\":\"6\",\"currency\":\"CNY\",\"payType\":\"ali\"}");
        JSONObject paid = new JSONObject(host.await("PayCallback").getString("JsonStr"));
        assertEquals("o-1", paid.getString("orderId"));
        // The page's amount "6" is expected to reach the game as currencyAmount.
        assertEquals("6", paid.getString("currencyAmount"));
        host.js("closePayPage");
        assertNull(host.page());

        // A Pay without Amount is expected to answer through the Error callback with a message
        // naming the missing field.
        host.exec("Pay", "{\"uid\":5}");
        assertTrue(host.await("Error").getString("JsonStr").contains("Amount"));
    }

    @Test
    public void payPageEventsAnswerThePageOpenAppsAndPay() throws Exception {
        GameHost host = start(true, USER);
        String pay = "{\"uid\":5,\"Amount\":600,\"ItemName\":\"gems\",\"SID\":3,\"attach\":\"o-1\"}";
        host.exec("Pay", pay);
        host.phone(new JSONObject("{\"number\":\"13800138000\"}"));
        host.js("getTel", "tel");
        // getTel's first argument names the JavaScript function the page is answered with, here
        // called with the phone number set just before.
        assertEquals("javascript:tel('13800138000')", pageUrl(host));
        host.js("sendSMS", "sent", "hi");
        assertEquals("javascript:sent()", pageUrl(host));
        Intent sms = host.foreignIntents.get(0);
        // sendSMS is expected to start an outside SENDTO intent with an empty smsto: recipient and
        // the text as sms_body.
        assertEquals(Intent.ACTION_SENDTO + " smsto: hi", sms.getAction() + " " + sms.getData() + " " + sms.getStringExtra("sms_body"));
        host.js("callApp", "weixin://pay?o=1", "3");
        assertEquals("weixin://pay?o=1", host.foreignIntents.get(1).getDataString());
        host.js("captureScreen", "shot", "{}");
        // Pulls the file path out of the javascript:shot('…') answer to find the saved screenshot.
        File shot = new File(pageUrl(host).replaceAll("javascript:shot\\('(.*)'\\)", "$1"));
        assertEquals(host.page().getExternalFilesDir(Environment.DIRECTORY_PICTURES), shot.getParentFile());
        assertEquals("\u0089PNG", new String(Files.readAllBytes(shot.toPath()), "ISO-8859-1").substring(0, 4));

        // With PayTask not set to pay, the page is expected to stay open; only the later
        // paymentSuccess call closes it after 500 ms of looper time.
        host.js("aliPay", "order=1");
        host.settleFor(200);
        assertNotNull(host.page());
        host.js("paymentSuccess", "{}");
        ShadowLooper.idleMainLooper(500);
        host.settle();
        assertNull(host.page());

        host.exec("Pay", pay);
        // setPaid(true) makes the Alipay step succeed, so the page is expected to close on its own
        // within 500 × 10 ms; it is set back to false afterwards.
        PayTask.setPaid(true);
        host.js("aliPay", "order=2");
        for (int i = 0; i < 500 && host.page() != null; i++) {
            host.settleFor(10);
        }
        PayTask.setPaid(false);
        assertNull(host.page());
    }

    @Test
    public void userDataInitAndBackKey() throws Exception {
        GameHost host = start(true, USER);
        // A complete upload returns null, and the tracking log is expected to show "login" with
        // the user's id 77.
        assertNull(host.exec("UploadUserData", "{\"_id\":\"enterServer\",\"zoneId\":\"3\",\"ActorID\":\"9\",\"ActorName\":\"Ann\"}"));
        ShadowLooper.idleMainLooper(500);
        assertEquals("login 77", ShadowLog.getLogsForTag("DCTrackingPoint").get(0).msg);
        // Without the actor fields, the string exec returns must equal the JsonStr of the "error"
        // callback.
        String error = host.exec("UploadUserData", "{\"_id\":\"enterServer\"}");
        assertEquals(error, host.await("error").getString("JsonStr"));

        host.exec("DoInit", "");
        assertEquals("{\"JsonStr\":\"0\",\"IsSuccess\":\"true\"}", host.await("DoInit").toString());
        host.back();
        // 4 is Android's KEYCODE_BACK, passed on to the game, and a dialog is expected to be
        // showing.
        assertEquals("4", host.await("OnKeyDown_Native").getString("JsonStr"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void imeiCollectorReadsThePhoneOnlyWithPermission() throws Exception {
        GameHost host = start(true, null);
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("867530912345678");
        shadowOf(tm).setSubscriberId("460001234567890");
        shadowOf(tm).setSimOperator("46000");
        shadowOf(tm).setNetworkOperatorName("CMCC");
        assertEquals(Arrays.asList("867530912345678"), ImeiCollector.getImeis(host.activity));
        assertEquals(Arrays.asList("460001234567890"), ImeiCollector.getImsis(host.activity));
        assertEquals("46000", ImeiCollector.getSimOperator(host.activity));
        assertEquals("CMCC", ImeiCollector.getNetworkOperatorName(host.activity));

        // Once READ_PHONE_STATE is denied, the IMEI and IMSI lists are expected to be null instead
        // of the shadow's values.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertNull(ImeiCollector.getImeis(host.activity));
        assertNull(ImeiCollector.getImsis(host.activity));
    }
}
