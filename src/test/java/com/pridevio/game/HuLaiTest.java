/*
 * Runs the HuLai channel inside QYMainActivity through GameHost against FastSdk, whose static
 * settings each test controls: the channel, whether pay succeeds, whether init fails, whether exit
 * is custom, and the log of invoked functions. The game's calls go in through exec and come back
 * as recorded callbacks. The BI and heartbeat records that the channel sends are caught by
 * LocalServer at the /bi and /beat paths named in the config. The tests cover init replay and the
 * account calls, the ext data handed to the SDK, BI and beat timing, the QQ functions per channel,
 * and the back-key exit.
 */
package com.pridevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;

import com.hoolai.open.fastaccess.channel.ChannelInfo;
import com.hoolai.open.fastaccess.channel.FastSdk;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HuLaiTest {
    private LocalServer server;
    private GameHost host;

    @Before
    public void start() throws Exception {
        // FastSdk keeps its state in statics, so every setting is reset before the host is built,
        // because building the host starts the SDK.
        FastSdk.setChannel(new ChannelInfo(1, "hulai", "hulai_bi"), new HashMap<Integer, String>());
        FastSdk.setPaid(false);
        FastSdk.setInitFailure(null);
        FastSdk.setCustomExit(false);
        FastSdk.getInvokedFunctions().clear();
        server = new LocalServer();
        // The config sets pfid 3 and points both record URLs at this server.
        host = new GameHost("platformSDK:platformSDK_HuLai\npfid:3\nhulaiBIURL:" + server.url("/bi")
                + "\nhulaiBeatURL:" + server.url("/beat") + "\n");
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    /** The query of a request's URI, decoded, by name. */
    private static Map<String, String> query(String[] request) throws Exception {
        Map<String, String> q = new HashMap<String, String>();
        // Splits only at an & followed by a name and =, so an & inside a value stays put; the
        // limit of 2 keeps any = inside the value. Without a ?, indexOf gives -1 and the whole
        // string is taken.
        for (String pair : request[1].substring(request[1].indexOf('?') + 1).split("&(?=[a-zA-Z]+=)")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return q;
    }

    /** The BI records' kingdoms of requests from to to, which arrive in any order. */
    private Set<String> kingdoms(int from, int to) throws Exception {
        Set<String> kingdoms = new HashSet<String>();
        // to is exclusive, so kingdoms(0, 2) reads the first two requests; a set is used because
        // these records may arrive in either order.
        for (String[] request : server.requests.subList(from, to)) {
            kingdoms.add(new JSONObject(query(request).get("jsonString")).getString("kingdom"));
        }
        return kingdoms;
    }

    @Test
    public void initIsReplayedAndAccountCallsAnswer() throws Exception {
        // The first DoInit callback comes from setup itself, with JsonStr 1, before the game asks.
        assertEquals("1", host.await("DoInit").getString("JsonStr"));
        // Asked again after init has finished, the result is given again as success.
        host.exec("DoInit", "");
        assertEquals("true", host.await("DoInit").getString("IsSuccess"));
        String initJson = host.await("onInitSuccessJson").getString("JsonStr");
        // GetInitSuccessJson returns directly the same JSON that the callback carried.
        assertEquals(initJson, host.exec("GetInitSuccessJson", ""));

        host.exec("Login", "{}");
        JSONObject user = new JSONObject(host.await("LoginCallback").getString("JsonStr"));
        assertEquals(1, user.getInt("productId"));
        assertEquals(10001, user.getLong("uid"));
        assertEquals("hulai-10001", user.getString("channelUid"));
        host.exec("Logout", "{}");
        assertEquals("true", host.await("Logout").getString("IsSuccess"));

        host.exec("Pay", "{\"ItemID\":1,\"ItemName\":\"gems\",\"Amount\":600,\"Count\":1,\"CustomParam\":\"o-1\"}");
        // FastSdk was set as unpaid, so the pay reports failure.
        assertEquals("false", host.await("Pay").getString("IsSuccess"));
        host.exec("Pay", "{\"ItemID\":1}");
        // A pay without ItemName is rejected with an Error that names the missing field.
        assertTrue(host.await("Error").getString("JsonStr").contains("ItemName"));
    }

    @Test
    public void failedInitAnswersDoInitByItself() throws Exception {
        // Set before a second host is built, so that host's setup sees init fail and answers
        // DoInit with 2 and false without being asked.
        FastSdk.setInitFailure("offline");
        GameHost failed = new GameHost("platformSDK:platformSDK_HuLai\n");
        assertEquals("{\"JsonStr\":\"2\",\"IsSuccess\":\"false\"}", failed.await("DoInit").toString());
    }

    @Test
    public void userDataCarriesActionZoneAndPartyOnlyWhenSet() throws Exception {
        String role = "\"ActorID\":42,\"ActorName\":\"Ann\",\"ActorLevel\":3,\"SID\":25,\"ServerName\":\"S25\",\"balance\":\"10\",\"vip\":\"1\"";
        host.exec("UploadUserData", "{\"_id\":\"enterServer\"," + role + ",\"partyName\":\"\"}");
        // enterServer maps to ACTION 1 and createRole to 3; 196633 is 3 × 65536 + 25, from pfid 3
        // and SID 25.
        assertEquals("1", FastSdk.getUserExtData().get("ACTION"));
        assertEquals("196633", FastSdk.getUserExtData().get("ZONE_ID"));
        // An empty partyName leaves PARTY_NAME out.
        assertFalse(FastSdk.getUserExtData().containsKey("PARTY_NAME"));
        host.exec("UploadUserData", "{\"_id\":\"createRole\"," + role + ",\"partyName\":\"Red\"}");
        assertEquals("3", FastSdk.getUserExtData().get("ACTION"));
        assertEquals("Red", FastSdk.getUserExtData().get("PARTY_NAME"));
        host.exec("UploadUserData", "{\"_id\":\"levelUp\"}");
        // levelUp without role fields is rejected with an Error that names ActorID.
        assertTrue(host.await("Error").getString("JsonStr").contains("ActorID"));

        host.exec("UploadSpeciallLogPoint", "{\"action\":\"a\",\"phylum\":\"p\",\"classfield\":\"c\"}");
        // Only three entries remain, so none of the role's fields from the earlier call carry
        // over.
        assertEquals(3, FastSdk.getUserExtData().size());
        // An SID given as a string yields the same zone, and an empty vip is left out.
        host.exec("UploadSpeciallLogPoint", "{\"action\":\"a\",\"phylum\":\"p\",\"classfield\":\"c\",\"SID\":\"25\",\"vip\":\"\"}");
        assertEquals("196633", FastSdk.getUserExtData().get("ZONE_ID"));
        assertFalse(FastSdk.getUserExtData().containsKey("VIP"));
    }

    @Test
    public void biGoesToTheSettingOnceAtStartAndOnRequest() throws Exception {
        // These are the two startup records, game_init and game_init_result.
        server.await(2);
        assertEquals(new HashSet<String>(Arrays.asList("game_init", "game_init_result")), kingdoms(0, 2));
        // Cycling the activity through restart sends no further init record, as the total of 3
        // below shows.
        host.controller.pause().stop().restart().start().resume();
        // 20:30 UTC is 04:30 of the next day in Beijing.
        LocalDate day = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        SystemClock.setCurrentTimeMillis(day.atTime(20, 30).toInstant(ZoneOffset.UTC).toEpochMilli());
        host.exec("UploadBI", "{\"kingdom\":\"shop\",\"SID\":25,\"ip\":\"1.2.3.4\"}");
        String[] request = server.await(3);
        assertEquals(3, server.requests.size());
        assertTrue(request[1].startsWith("/bi?snid="));
        Map<String, String> q = query(request);
        assertEquals("equipment", q.get("metric"));
        assertEquals("196633", q.get("clientid"));
        assertEquals("1.2.3.4", q.get("ip"));
        // ds is the Beijing date, one day after day.
        assertEquals(day.plusDays(1).toString(), q.get("ds"));
        assertEquals("shop", new JSONObject(q.get("jsonString")).getString("kingdom"));
        host.exec("UploadBI", "{\"SID\":25}");
        assertTrue(host.await("Error").getString("JsonStr").contains("kingdom"));
    }

    @Test
    public void beatRepeatsEveryThreeMinutesInOneChainUntilStopped() throws Exception {
        server.await(2);
        String beat = "{\"userId\":\"u1\",\"SID\":25,\"ip\":\"1.2.3.4\"}";
        // Started twice: each start sends a beat at once, taking the count from 2 to 4, yet only
        // one repeating chain runs.
        host.exec("StartBeat", beat);
        host.exec("StartBeat", beat);
        server.await(4);
        // One three-minute period (180000 ms) adds only the fifth request.
        ShadowLooper.idleMainLooper(180000);
        assertTrue(server.await(5)[1].startsWith("/beat?snid="));
        assertEquals("Beat", query(server.requests.get(4)).get("metric"));
        host.exec("StopBeat", "");
        // Two more periods after StopBeat, plus real time for any thread, add nothing.
        ShadowLooper.idleMainLooper(360000);
        host.settleFor(300);
        assertEquals(5, server.requests.size());
    }

    @Test
    public void qqCallsRunOnlyOnQQHulianWithTheirCodes() throws Exception {
        String group = "{\"guid\":\"g\",\"guidName\":\"n\",\"SID\":\"1\",\"actorId\":\"2\"}";
        String share = "{\"title\":\"t\",\"content\":\"c\",\"url\":\"u\",\"fileName\":\"f\"}";
        host.exec("JoinQQun", group);
        host.exec("OpenBuLuo", "");
        // On the hulai channel, with no function codes enabled, neither call reaches FastSdk.
        assertTrue(FastSdk.getInvokedFunctions().isEmpty());

        Map<Integer, String> codes = new HashMap<Integer, String>();
        for (int code : new int[]{1, 2, 13, 22, 31, 41, 42, 43, 44, 45, 51, 52}) {
            codes.put(code, "on");
        }
        FastSdk.setChannel(new ChannelInfo(1, "qqhulian", "qq"), codes);
        host.exec("JoinQQun", group);
        host.exec("BangQQun", group);
        host.exec("AddQQFriend", "{\"account\":\"a\",\"actorName\":\"n\",\"mark\":\"m\"}");
        host.exec("OpenBuLuo", "");
        host.exec("OpenQQVip", "{\"vip\":\"1\",\"month\":\"2\",\"aid\":\"3\"}");
        // Each result set here is what the following invocations return, until the next setting.
        FastSdk.setSpecialFunctionResult(true, Boolean.TRUE, "ok");
        host.exec("GetHasBangQQun", group);
        host.exec("UnBangQQun", group);
        FastSdk.setSpecialFunctionResult(true, "info", "ok");
        host.exec("ShareToQQ", share);
        host.exec("ShareToQZone", share);
        host.exec("ReqGetUserInfo", "{}");
        FastSdk.setSpecialFunctionResult(true, 7, "ok");
        host.exec("CheckBangPaiInfo", "{\"guid\":\"g\",\"SID\":\"1\"}");

        // Codes in call order: JoinQQun 42, BangQQun 41, AddQQFriend 31, OpenBuLuo 51, OpenQQVip
        // 52, GetHasBangQQun 43, UnBangQQun 44, ShareToQQ 13, ShareToQZone 22, ReqGetUserInfo 1
        // and 2, CheckBangPaiInfo 45.
        int[] expected = {42, 41, 31, 51, 52, 43, 44, 13, 22, 1, 2, 45};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], FastSdk.getInvokedFunctions().get(i)[0]);
        }
        for (String callback : new String[]{"GetHasBangQQunCallback", "UnBangQQunCallback", "ShareToQQCallback", "ShareToQZoneCallback"}) {
            assertEquals(callback, "true", host.await(callback).getString("IsSuccess"));
        }
        // ReqGetUserInfo's two functions answer through two separate callbacks.
        assertEquals("info", host.await("GetQQInfoCallback").getString("JsonStr"));
        assertEquals("info", host.await("GetQQVIPInfoCallback").getString("JsonStr"));
        assertEquals("7", host.await("CheckBangPaiInfoCallback").getString("JsonStr"));
    }

    @Test
    public void backKeyExitsWithTwoRecordsOrAsksFirst() throws Exception {
        server.await(2);
        // With a custom exit, the back key asks first instead of finishing.
        FastSdk.setCustomExit(true);
        host.back();
        assertFalse(host.activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(host.activity.isFinishing());
        server.await(4);
        // Confirming sends exit_stop and exit_manual as requests 3 and 4, after the two startup
        // records.
        assertEquals(new HashSet<String>(Arrays.asList("exit_stop", "exit_manual")), kingdoms(2, 4));
    }
}
