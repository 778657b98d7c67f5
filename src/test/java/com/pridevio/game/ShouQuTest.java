/*
 * Tests the ShouQu platform path of GameHost against a LocalServer that stands in for the SDK's
 * HTTPS host through the JVM proxy settings. Each test resets the SDK's stored preferences, starts
 * the server and proxy, then builds the host; the game's exec calls send signed form posts that
 * the server records in order and answers with its set status and reply. The form helper checks
 * each recorded request's method, target and MD5 signature and decodes its fields, so tests assert
 * both what was sent and what the game was called back with.
 */
package com.pridevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratalix.sdk.bean.GameInfo;
import com.dratalix.sdk.tools.SqSharedPreUtil;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShouQuTest {
    /**
     * Role fields in the SQ names, spliced into UploadUserData JSON after an _id; createTime is in
     * milliseconds.
     */
    private static final String ROLE = "\"roleId\":\"9\",\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"zoneId\":\"25\","
            + "\"zoneName\":\"S25\",\"vip\":\"1\",\"partyName\":\"Red\",\"balance\":\"10\","
            + "\"createTime\":\"1700000000123\",\"levelTime\":\"1700000999\"";
    private LocalServer server;
    private GameHost host;

    @Before
    public void start() throws Exception {
        // Runs before the server and host exist, so the host starts without a SharedPreferences
        // object left in SqSharedPreUtil from an earlier test.
        GameHost.clear(SqSharedPreUtil.class, "sharedPreferences");
        server = new LocalServer();
        // Points the JVM's http and https proxy, and the default HTTPS socket factory, at this
        // server; close in stop undoes both.
        server.proxy();
        host = new GameHost("platformSDK:platformSDK_ShouQu\n");
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    /** The n-th request's form, checked to be signed with its MD5 and sent to the path. */
    private Map<String, String> form(int n, String path) throws Exception {
        String[] request = server.await(n);
        // BigInteger with signum 1 treats the digest as unsigned, and %032x pads with zeros, so a
        // digest starting with 0x0f still gives 32 hex digits.
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(request[2].getBytes("UTF-8"))));
        assertEquals("POST", request[0]);
        assertEquals("https://pubapi.sdk-host.example" + path + "?sign=" + sign, request[1]);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : request[2].split("&")) {
            // Limit 2 keeps any '=' inside an encoded value in the value.
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    @Test
    public void signedRequestsAnswerTheGameWithTheReply() throws Exception {
        server.reply = "{\"userId\":\"u9\",\"sdkUserId\":\"s9\"}";
        host.exec("DoInit", "");
        assertEquals(server.reply, host.await("DoInit").getString("JsonStr"));
        Map<String, String> init = form(1, "/api/init");
        assertEquals("YOUR_SQ_APP_ID", init.get("packageId"));
        // randomId is expected to be 32 characters, and login below must reuse the same one.
        assertEquals(32, init.get("randomId").length());

        host.exec("Login", "{}");
        assertEquals("true", host.await("LoginCallback").getString("IsSuccess"));
        assertEquals(init.get("randomId"), form(2, "/api/login").get("randomId"));

        host.exec("Pay", "{\"ItemName\":\"gems\",\"Amount\":600}");
        assertEquals("true", host.await("PayCallback").getString("IsSuccess"));
        Map<String, String> pay = form(3, "/api/pay");
        assertEquals("gems", pay.get("ItemName"));
        assertEquals("600", pay.get("Amount"));
        assertEquals("u9", pay.get("userId"));

        String[] ids = {"createRole", "enterServer", "levelUp"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("", host.exec("UploadUserData", "{\"_id\":\"" + ids[i] + "\"," + ROLE + "}"));
            assertEquals("true", host.await("UploadUserData").getString("IsSuccess"));
            // Requests 1–3 were init, login and pay, so the i-th upload is request 4 + i.
            Map<String, String> upload = form(4 + i, "/api/player/upgrade");
            assertEquals("s9", upload.get("sdkUserId"));
            // The event names are expected to map to codes createRole 1, enterServer 0, levelUp 2.
            assertEquals(new int[]{1, 0, 2}[i], new JSONObject(upload.get("userData")).getInt("_id"));
        }
    }

    @Test
    public void userDataUnderTheGameNamesGoesOutUnderTheSqNames() throws Exception {
        host.exec("UploadUserData", "{\"_id\":\"levelUp\",\"ActorID\":42,\"ActorName\":\"Ann\",\"ActorLevel\":3,"
                + "\"SID\":25,\"ServerName\":\"S25\",\"vip\":\"1\",\"partyName\":\"Red\",\"balance\":\"10\"}");
        host.await("UploadUserData");
        JSONObject role = new JSONObject(form(1, "/api/player/upgrade").get("userData"));
        String[] expected = {"roleId", "42", "roleName", "Ann", "roleLevel", "3", "zoneId", "25", "zoneName", "S25", "vip", "1"};
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], role.getString(expected[i]));
        }
    }

    @Test
    public void logoutForgetsTheUser() throws Exception {
        server.reply = "{\"userId\":\"u9\",\"sdkUserId\":\"s9\"}";
        host.exec("Login", "{}");
        host.await("LoginCallback");
        host.exec("Logout", "{}");
        assertEquals("true", host.await("LogoutCallBack").getString("IsSuccess"));
        host.exec("UploadUserData", "{\"_id\":\"enterServer\"}");
        host.await("UploadUserData");
        // Logout is expected to send no request, so the upload after login is request 2, with both
        // user ids emptied.
        Map<String, String> upload = form(2, "/api/player/upgrade");
        assertEquals("", upload.get("userId"));
        assertEquals("", upload.get("sdkUserId"));
    }

    @Test
    public void failedRequestsAnswerFalseWithTheReason() throws Exception {
        // Every answer is now 500; the four calls are all sent before any await, and each callback
        // is expected to report false with "HTTP 500".
        server.status = 500;
        host.exec("DoInit", "");
        host.exec("Login", "{}");
        host.exec("Pay", "{\"ItemName\":\"gems\"}");
        host.exec("UploadUserData", "{\"_id\":\"levelUp\"," + ROLE + "}");
        for (String callback : new String[]{"DoInit", "LoginCallback", "PayCallback", "UploadUserData"}) {
            JSONObject answer = host.await(callback);
            assertEquals("false", answer.getString("IsSuccess"));
            assertEquals("HTTP 500", answer.getString("JsonStr"));
        }
        // Input that is not JSON is expected to fail through the Error callback.
        host.exec("Pay", "not json");
        assertEquals("false", host.await("Error").getString("IsSuccess"));
    }

    @Test
    public void userDataIsKeptAndReadBack() throws Exception {
        SqSharedPreUtil.saveUserInfo("{\"_id\":\"createRole\"," + ROLE + "}");
        GameInfo info = SqSharedPreUtil.getUserInfo();
        assertTrue(info.isCreate());
        assertFalse(info.isEnterSever() || info.isLevelUp());
        // The stored createTime 1700000000123 is expected to read back as 1700000000, its last
        // three digits (the milliseconds) dropped.
        assertEquals("1700000000", info.getCreateTime());
        assertEquals("Red", info.getPartyName());

        JSONObject full = new JSONObject(SqSharedPreUtil.getUserData(0));
        assertEquals(1, full.getInt("_id"));
        assertEquals("9", full.getString("roleId"));
        // Form 1 is expected to leave out _id and roleId, while form 0 keeps them.
        JSONObject brief = new JSONObject(SqSharedPreUtil.getUserData(1));
        assertFalse(brief.has("_id") || brief.has("roleId"));
        assertEquals("S25", brief.getString("zoneName"));
    }
}
