/*
 * Robolectric tests that run the game bridge through GameHost with the platformSDK_AoFei config
 * and a LocalServer. They check what the pay callback says for each kind of server reply, the init
 * and logout answers, the network errors when no pay URL is set, and JoyHttpUtils' POST, GET and
 * retry behaviour.
 */
package com.pridevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsalia.mixsdk.utils.JoyHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AoFeiTest {
    private static final String ITEM = "{\"ItemName\":\"gems\",\"Amount\":600}";

    @Test
    public void payAnswersWithTheOrderOrTheFailure() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The config is key:value lines; aofeiPayURL sends Pay to the local server's /pay.
            GameHost host = new GameHost("platformSDK:platformSDK_AoFei\naofeiPayURL:" + server.url("/pay") + "\n");
            server.reply = "{\"code\":1,\"data\":{\"orderID\":\"A1\"}}";
            host.exec("Pay", ITEM);
            // A code 1 reply makes the callback carry data.orderID as JsonStr with IsSuccess true;
            // the test reads a request's index 0 as its method and index 2 as its body, here the
            // item's fields sent as a form.
            assertEquals("{\"JsonStr\":\"A1\",\"IsSuccess\":\"true\"}", host.await("PayCallback").toString());
            assertEquals("POST", server.requests.get(0)[0]);
            assertEquals("ItemName=gems&Amount=600", server.requests.get(0)[2]);

            server.reply = "{\"code\":5,\"msg\":\"no stock\"}";
            host.exec("Pay", ITEM);
            // Another code gives code -1 with the server's msg, a body that is not JSON gives code
            // 2, and a 500 status also gives code 2 with a fixed message.
            assertEquals("{\"code\":-1,\"msg\":\"no stock\"}", host.await("PayCallback").getString("JsonStr"));
            server.reply = "oops";
            host.exec("Pay", ITEM);
            assertEquals(2, new JSONObject(host.await("PayCallback").getString("JsonStr")).getInt("code"));
            server.status = 500;
            host.exec("Pay", ITEM);
            assertEquals("{\"code\":2,\"msg\":\"数据解析异常\"}", host.await("PayCallback").getString("JsonStr"));

            host.exec("DoInit", "");
            assertEquals("true", host.await("DoInit").getString("IsSuccess"));
            host.exec("Logout", "{}");
            assertEquals("true", host.await("LogoutCallBack").getString("IsSuccess"));
        }
    }

    @Test
    public void loginAndUnknownPayHostEndInNetworkErrors() throws Exception {
        // With no aofeiPayURL, Pay answers code 1, and Login may answer code 1 or 3, so the test
        // accepts either.
        GameHost host = new GameHost("platformSDK:platformSDK_AoFei\n");
        host.exec("Login", "{\"account\":\"ann\"}");
        host.exec("Pay", ITEM);
        JSONObject login = new JSONObject(host.await("LoginCallback").getString("JsonStr"));
        assertTrue(login.getInt("code") == 1 || login.getInt("code") == 3);
        assertEquals(1, new JSONObject(host.await("PayCallback").getString("JsonStr")).getInt("code"));
    }

    @Test
    public void joyHttpUtilsPostsGetsAndRetries() throws Exception {
        try (LocalServer server = new LocalServer()) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("a", "1 2"));
            server.reply = "line1\nline2";
            // syncConnect joins the response lines without line breaks and URL-encodes values, so
            // "1 2" is sent as 1+2.
            assertEquals("line1line2", JoyHttpUtils.syncConnect(server.url("/p"), params));
            assertEquals("a=1+2", server.requests.get(0)[2]);
            JoyHttpUtils.syncConnectGet(server.url("/g"), params);
            JoyHttpUtils.syncConnectGet(server.url("/g?x=0"), params);
            // syncConnectGet appends the query with & even after a bare ?, keeping any query
            // already in the URL before it.
            assertEquals("/g?&a=1+2", server.requests.get(1)[1]);
            assertEquals("/g?x=0&a=1+2", server.requests.get(2)[1]);

            server.status = 404;
            assertNull(JoyHttpUtils.syncConnect(server.url("/p"), params));
            // A 404 returns null after a single request: the three earlier requests plus this one
            // make 4.
            assertEquals(4, server.requests.size());
            server.status = 0;
            try {
                JoyHttpUtils.syncConnect(server.url("/p"), params);
                throw new AssertionError("no IOException");
            } catch (IOException expected) {
                // With the server's status set to 0, syncConnect makes three attempts, taking the
                // count from 4 to 7, before it throws IOException.
                assertEquals(7, server.requests.size());
            }
        }
    }
}
