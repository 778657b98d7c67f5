/*
 * Drives the DuoKeMeng SDK inside QYMainActivity through GameHost, the way the game calls it,
 * while LocalServer answers every request with whatever reply is current. Each test starts from a
 * host configured with game id 88. The tests cover the update check at initialization, login, the
 * pay and other SDK web pages, the floating button and logout, and they check the recorded
 * callbacks, the URLs the pages load and the toasts shown. Page-side calls go through the
 * WebView's JavaScript bridge as the web page would make them, and the last test checks HttpUtils'
 * listener order directly.
 */
package com.pridevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.CookieManager;

import com.teltario.sdk.H5EnumClass;
import com.teltario.sdk.LoginActivity;
import com.teltario.sdk.ZQJavascriptInterface;
import com.teltario.sdk.ZQSDK;
import com.teltario.sdk.bean.Consts;
import com.teltario.sdk.bean.SystemBean;
import com.teltario.sdk.http.DownloadListener;
import com.teltario.sdk.http.HttpListener;
import com.teltario.sdk.http.HttpUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DuoKeMengTest {
    private LocalServer server;
    private GameHost host;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
        // The first recorded request below carries the SDK's own https host, so after proxy() the
        // SDK's fixed addresses are answered by this server.
        server.proxy();
        // Set before the host exists because the version check runs during its setup; version 1.0
        // matches the app's own, so no download starts here.
        server.reply = "{\"code\":\"1\",\"msg\":\"ok\",\"data\":{\"version\":\"1.0\"}}";
        // A cookie planted beforehand lets the first test see that initialization clears cookies.
        CookieManager.getInstance().setCookie("http://www.sdk-server.example", "sid=1");
        // zqAppId 88 becomes the game_id that every SDK page URL and request below carries.
        host = new GameHost("platformSDK:platformSDK_DuoKeMeng\nzqAppId:88\n");
    }

    @After
    public void stop() throws Exception {
        // The float test destroys the activity itself, so teardown only drives a live activity to
        // destroy.
        if (!host.activity.isDestroyed()) {
            host.controller.pause().stop().destroy();
        }
        server.close();
    }

    private String pageUrl() {
        // The address last loaded into the open page's WebView, which shows which SDK page opened
        // and with what query.
        return shadowOf(host.webView()).getLastLoadedUrl();
    }

    private void logIn() throws Exception {
        host.exec("Login", "{}");
        assertTrue(host.page() instanceof LoginActivity);
        assertEquals(LoginActivity.LOGIN_URL + "?game_id=88", pageUrl());
        // Arguments are username, uid, password and token, as the later asserts read them back:
        // ann, 10001, pw and tok.
        host.js("onSuccessLogin", "ann", "10001", "pw", "tok");
    }

    @Test
    public void initializeChecksVersionClearsCookiesAndBindsFloat() throws Exception {
        // Waits for the version check sent during setup; [1] is the requested URL and [2] carries
        // its parameters.
        String[] check = server.await(1);
        assertEquals("https://www.sdk-server.example/index.php/Index/GameUpdate/index.html", check[1]);
        assertTrue(check[2].contains("game_id=88") && check[2].contains("version=1.0"));
        assertFalse(CookieManager.getInstance().hasCookies());
        assertNotNull(ZQSDK.mFloatViewService);

        server.reply = "{\"code\":\"1\",\"msg\":\"ok\",\"data\":{\"version\":\"2.0\",\"url\":\"http://www.sdk-server.example/game.apk\"}}";
        ZQSDK.getInstance().initialize(host.activity, "88");
        File apk = new File(Consts.CACHE_FOLDER, "game_2.0.apk");
        // The download is written off the main thread, so this polls up to 500 rounds of at least
        // 10 ms for the log line that reports it.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("GameCheckVersionTask").stream().noneMatch(l -> l.msg.equals("downloaded " + apk)); i++) {
            host.settleFor(10);
        }
        // Requests 0 and 1 are the two version checks, so request 2 is the download of the url in
        // the second reply.
        assertEquals("GET", server.requests.get(2)[0]);
        // The server answers the download with the same reply text, so the apk's bytes equal it.
        assertEquals(server.reply, new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void loginShowsFloatAndPayPageCanBeCancelled() throws Exception {
        // Before login, Pay only shows the not-logged-in toast and opens no page.
        host.exec("Pay", "{\"ItemName\":\"gems\",\"Amount\":600,\"CustomParam\":\"o-1\",\"SID\":3,\"attach\":\"a\"}");
        assertEquals("用户未登录，请先登录", ShadowToast.getTextOfLatestToast());
        logIn();
        JSONObject user = new JSONObject(host.await("LoginCallback").getString("JsonStr"));
        assertEquals("10001", user.getString("uid"));
        assertEquals("tok", user.getString("token"));
        assertNull(host.page());
        assertEquals(View.VISIBLE, host.floatView("ZQ").getVisibility());
        host.exec("Login", "{}");
        assertEquals("用户已登录", ShadowToast.getTextOfLatestToast());

        host.exec("Pay", "{\"ItemName\":\"gems\",\"Amount\":600,\"CustomParam\":\"o-1\",\"SID\":3,\"attach\":\"a\"}");
        // Amount is in cents, so 600 becomes price=6; SID 3 becomes server_num, ItemName subject,
        // CustomParam cp_trade_out and attach remark, and the logged-in uid is appended.
        assertEquals("https://www.pay-sdk.example/index.php/Index/SdkPay/index.html?game_id=88&server_num=3&subject=gems&price=6&cp_trade_out=o-1&remark=a&uid=10001", pageUrl());
        assertEquals("ann", host.js("get_login_username"));
        assertEquals("pw", host.js("get_login_pwd"));
        assertEquals("88", new JSONObject((String) host.js("get_public_param")).getString("game_id"));
        host.js("onPayCancle");
        assertEquals("cancel", host.await("PayCallback").getString("JsonStr"));
        assertNull(host.page());
        // Without Amount, CustomParam and SID, the call is rejected with an Error callback.
        host.exec("Pay", "{\"ItemName\":\"gems\"}");
        assertEquals("false", host.await("Error").getString("IsSuccess"));
    }

    @Test
    public void pagesReportAsTheyClose() throws Exception {
        ZQSDK.getInstance().initialize(RuntimeEnvironment.getApplication(), "88");
        host.exec("Login", "{}");
        // Backing out of the login page reports a failed login.
        host.back();
        assertEquals("false", host.await("LoginCallback").getString("IsSuccess"));
        logIn();
        String pay = "{\"ItemName\":\"月卡 & gift\",\"Amount\":123456,\"CustomParam\":\"o-1\",\"SID\":3,\"attach\":\"a\"}";
        host.exec("Pay", pay);
        // 123456 cents gives price=1234.56, and the subject is percent-encoded, with %20 for each
        // space and %26 for the ampersand.
        assertTrue(pageUrl().endsWith("&subject=%E6%9C%88%E5%8D%A1%20%26%20gift&price=1234.56&cp_trade_out=o-1&remark=a&uid=10001"));
        host.js("onPayCancle");
        host.exec("Pay", pay);
        host.back();
        host.exec("Pay", pay);
        host.js("onClosePage");
        host.exec("Pay", pay);
        host.js("logout");
        // The four pays close by cancel, the back key, onClosePage and logout; only onClosePage
        // reports success, with an empty JsonStr.
        List<String> pays = new ArrayList<String>();
        for (String[] callback : host.callbacks) {
            if (callback[0].equals("PayCallback")) {
                pays.add(callback[1]);
            }
        }
        String cancel = "{\"JsonStr\":\"cancel\",\"IsSuccess\":\"false\"}";
        assertEquals(Arrays.asList(cancel, cancel, "{\"JsonStr\":\"\",\"IsSuccess\":\"true\"}", cancel), pays);
    }

    @Test
    public void logoutFromGameOrPageClearsTheUser() throws Exception {
        logIn();
        host.exec("Logout", "{}");
        assertEquals("true", host.await("LogoutCallBack").getString("IsSuccess"));
        assertNull(ZQSDK.getInstance().userinfo);
        assertEquals(View.GONE, host.floatView("ZQ").getVisibility());
        logIn();
        // Opens the user center directly; settle() then launches the started activity so that its
        // bridge can be called.
        ZQSDK.doOpenPage(SystemBean.USER_CENTER_URL, "", H5EnumClass.USER_CENTER_PAGE);
        host.settle();
        host.js("logout");
        assertEquals("true", host.await("LogoutCallBack").getString("IsSuccess"));
        assertNull(ZQSDK.getInstance().userinfo);
        assertNull(host.page());
    }

    @Test
    public void floatShownFromTheJavaBridgeOpensEachPage() throws Exception {
        // While nobody is logged in, showing the float adds no view.
        ZQSDK.showFloatingView();
        host.settle();
        assertNull(host.floatView("ZQ"));
        host.exec("Login", "{}");
        final ZQJavascriptInterface bridge = new ZQJavascriptInterface(host.page());
        // Calls the bridge from its own thread, as a WebView's JavaScript thread would; join and
        // settle let the work it posts to the main looper run.
        Thread javaBridge = new Thread(() -> bridge.onSuccessLogin("ann", "10001", "pw", "tok"));
        javaBridge.start();
        javaBridge.join();
        host.settle();
        ZQSDK.hideFloatingView();
        host.settle();
        assertEquals(View.GONE, host.floatView("ZQ").getVisibility());
        ZQSDK.showFloatingView();
        host.settle();
        // Listed in the order of the float menu's items 0 to 4, which the loop taps by index.
        String[] urls = {SystemBean.USER_CENTER_URL, SystemBean.GIFT_URL, SystemBean.MESSAGE_URL, SystemBean.NEWGAME_URL, SystemBean.FEEDBACK_URL};
        for (int i = 0; i < urls.length; i++) {
            host.tap("ZQ");
            host.dialog(String.valueOf(i));
            assertEquals(urls[i] + "?game_id=88", pageUrl());
            host.js("onClosePage");
            assertNull(host.page());
        }
        assertEquals("0", ZQSDK.getChannelId());
        assertEquals("1.0", ZQSDK.getAppVersion());

        // Destroying the game unbinds the float service and removes the float.
        host.controller.pause().stop().destroy();
        host.settle();
        assertNull(ZQSDK.mFloatViewService);
        assertNull(host.floatView("ZQ"));
    }

    @Test
    public void httpUtilsReportInOrder() throws Exception {
        final List<String> events = new ArrayList<String>();
        HttpListener listener = new HttpListener() {
            public void onStart() { events.add("start"); }
            public void onSuccess(JSONObject result, String msg) { events.add("success " + result); }
            public void onFailure(String code, String msg) { events.add("failure " + code + " " + msg); }
            public void onExcetion(String errorMsg) { events.add("exception"); }
            public void onFinish() { events.add("finish"); }
        };
        // An empty URL reports exception and finish without ever reporting start.
        HttpUtils.post("", null, listener);
        server.reply = "{\"code\":\"1\",\"data\":{\"a\":1}}";
        HttpUtils.post(server.url("/p"), null, listener);
        // Each post answers off the main thread; waiting 300 ms lets it finish before the next
        // starts, so the events stay in call order.
        host.settleFor(300);
        server.reply = "{\"code\":\"7\",\"msg\":\"no\"}";
        HttpUtils.post(server.url("/p"), null, listener);
        host.settleFor(300);
        server.reply = "not json";
        HttpUtils.post(server.url("/p"), null, listener);
        host.settleFor(300);
        assertEquals("[exception, finish, start, success {\"a\":1}, finish, start, failure 7 no, finish, start, exception, finish]",
                events.toString());

        events.clear();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "d.bin");
        DownloadListener download = new DownloadListener() {
            public void onProgress(int progress) { events.add("progress " + progress); }
            public void onSuccess(File f) { events.add("success"); }
            public void onFailure(File f) { events.add("failure"); }
            public void onFinish() { events.add("finish"); }
        };
        // The server still answers with "not json", which becomes the file's content.
        HttpUtils.download(server.url("/d"), file, download);
        host.settleFor(300);
        // Nothing is settled before the assert, so the empty URL's failure and finish are reported
        // during the call itself.
        HttpUtils.download("", file, download);
        assertEquals("[progress 100, success, finish, failure, finish]", events.toString());
        assertEquals("not json", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
