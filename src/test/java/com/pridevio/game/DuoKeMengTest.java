package com.pridevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.teltario.sdk.H5EnumClass;
import com.teltario.sdk.H5WebViewActivity;
import com.teltario.sdk.LoginActivity;
import com.teltario.sdk.ZQSDK;
import com.teltario.sdk.bean.Consts;
import com.teltario.sdk.bean.SystemBean;
import com.teltario.sdk.http.DownloadListener;
import com.teltario.sdk.http.HttpListener;
import com.teltario.sdk.http.HttpUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DuoKeMengTest {
    private LocalServer server;
    private GameHost host;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
        server.proxy();
        server.reply = "{\"code\":\"1\",\"msg\":\"ok\",\"data\":{\"version\":\"1.0\"}}";
        CookieManager.getInstance().setCookie("http://www.sdk-server.example", "sid=1");
        host = new GameHost("platformSDK:platformSDK_DuoKeMeng\nzqAppId:88\n");
    }

    @After
    public void stop() throws Exception {
        if (!host.activity.isDestroyed()) {
            host.controller.pause().stop().destroy();
        }
        server.close();
    }

    private String pageUrl() {
        return shadowOf(host.webView()).getLastLoadedUrl();
    }

    private TextView floatView() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof TextView && "ZQ".contentEquals(((TextView) view).getText())) {
                return (TextView) view;
            }
        }
        return null;
    }

    private void logIn() throws Exception {
        host.exec("Login", "{}");
        assertTrue(host.page() instanceof LoginActivity);
        assertEquals(LoginActivity.LOGIN_URL + "?game_id=88", pageUrl());
        host.js("onSuccessLogin", "ann", "10001", "pw", "tok");
    }

    @Test
    public void initializeChecksVersionClearsCookiesAndBindsFloat() throws Exception {
        String[] check = server.await(1);
        assertEquals(SystemBean.GAME_CHECK_VERSION, check[1]);
        assertTrue(check[2].contains("game_id=88") && check[2].contains("version=1.0"));
        assertFalse(CookieManager.getInstance().hasCookies());
        assertNotNull(ZQSDK.mFloatViewService);

        server.reply = "{\"code\":\"1\",\"msg\":\"ok\",\"data\":{\"version\":\"2.0\",\"url\":\"http://www.sdk-server.example/game.apk\"}}";
        ZQSDK.getInstance().initialize(host.activity, "88");
        File apk = new File(Consts.CACHE_FOLDER, "game_2.0.apk");
        for (int i = 0; i < 500 && !apk.exists(); i++) {
            host.settleFor(10);
        }
        assertEquals("GET", server.requests.get(2)[0]);
        assertEquals(server.reply, new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void loginShowsFloatAndPayPageCanBeCancelled() throws Exception {
        host.exec("Pay", "{\"ItemName\":\"gems\",\"Amount\":600,\"CustomParam\":\"o-1\",\"SID\":3,\"attach\":\"a\"}");
        assertEquals("用户未登录，请先登录", ShadowToast.getTextOfLatestToast());
        logIn();
        JSONObject user = new JSONObject(host.await("LoginCallback").getString("JsonStr"));
        assertEquals("10001", user.getString("uid"));
        assertEquals("tok", user.getString("token"));
        assertNull(host.page());
        assertEquals(View.VISIBLE, floatView().getVisibility());
        host.exec("Login", "{}");
        assertEquals("用户已登录", ShadowToast.getTextOfLatestToast());

        host.exec("Pay", "{\"ItemName\":\"gems\",\"Amount\":600,\"CustomParam\":\"o-1\",\"SID\":3,\"attach\":\"a\"}");
        assertEquals("http://www.pay-sdk.example/index.php/Index/SdkPay/index.html?game_id=88&server_num=3&subject=gems&price=6&cp_trade_out=o-1&remark=a&uid=10001", pageUrl());
        assertEquals("ann", host.js("get_login_username"));
        assertEquals("pw", host.js("get_login_pwd"));
        assertEquals("88", new JSONObject((String) host.js("get_public_param")).getString("game_id"));
        host.js("onPayCancle");
        assertEquals("cancel", host.await("PayCallback").getString("JsonStr"));
        assertNull(host.page());
        host.exec("Pay", "{\"ItemName\":\"gems\"}");
        assertEquals("false", host.await("Error").getString("IsSuccess"));
    }

    @Test
    public void logoutFromGameOrPageClearsTheUser() throws Exception {
        logIn();
        host.exec("Logout", "{}");
        assertEquals("true", host.await("LogoutCallBack").getString("IsSuccess"));
        assertNull(ZQSDK.getInstance().userinfo);
        logIn();
        ZQSDK.doOpenPage(SystemBean.USER_CENTER_URL, "", H5EnumClass.USER_CENTER_PAGE);
        host.settle();
        host.js("logout");
        assertEquals("true", host.await("LogoutCallBack").getString("IsSuccess"));
        assertNull(ZQSDK.getInstance().userinfo);
        assertNull(host.page());
    }

    @Test
    public void floatOpensUserCentreAndPagesClose() throws Exception {
        ZQSDK.showFloatingView();
        assertNull(floatView());
        logIn();
        ZQSDK.hideFloatingView();
        assertEquals(View.GONE, floatView().getVisibility());
        ZQSDK.showFloatingView();
        floatView().performClick();
        host.settle();
        assertTrue(host.page() instanceof H5WebViewActivity);
        assertEquals(SystemBean.USER_CENTER_URL + "?game_id=88", pageUrl());
        host.js("onClosePage");
        assertNull(host.page());
        assertEquals("0", ZQSDK.getChannelId());
        assertEquals("1.0", ZQSDK.getAppVersion());

        host.controller.pause().stop().destroy();
        assertNull(ZQSDK.mFloatViewService);
        assertNull(floatView());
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
        HttpUtils.post("", null, listener);
        server.reply = "{\"code\":\"1\",\"data\":{\"a\":1}}";
        HttpUtils.post(server.url("/p"), null, listener);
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
        HttpUtils.download(server.url("/d"), file, download);
        host.settleFor(300);
        HttpUtils.download("", file, download);
        assertEquals("[progress 100, success, finish, failure, finish]", events.toString());
        assertEquals("not json", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
