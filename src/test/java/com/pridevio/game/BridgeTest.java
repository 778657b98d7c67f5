/*
 * Robolectric tests of the game bridge's host side, each starting a GameHost from config text: the
 * splash screen and its timing, battery and network reports, the fallback for an unknown platform,
 * ReflectionHelper's answers, and ToolActivity's config, device, clipboard, QQ and time helpers.
 * The splash checks take child 0 of the content as the background and child 1 as the splash, and
 * advance time with settleFor or ShadowLooper.idleMainLooper.
 */
package com.pridevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private static final String NONE = "platformSDK:platformSDK_None\n";

    /**
     * android.R.id.content is the activity's content frame, which holds the splash views these
     * tests inspect.
     */
    private static ViewGroup content(GameHost host) {
        return host.activity.findViewById(android.R.id.content);
    }

    @Test
    public void startShowsSplashWithChangingTipsUntilHidden() throws Exception {
        GameHost host = new GameHost(NONE);
        View background = content(host).getChildAt(0);
        ViewGroup splash = (ViewGroup) content(host).getChildAt(1);
        assertEquals(Color.WHITE, ((ColorDrawable) background.getBackground()).getColor());
        TextView tip = (TextView) splash.getChildAt(1);
        String before = tip.getText().toString();
        // Within 4.1 seconds the tip text must change at least once.
        host.settleFor(4100);
        assertNotEquals(before, tip.getText().toString());

        host.exec("HideCustomSplash", "");
        // Hiding takes effect after a delay; 2.1 seconds of main-looper time is enough for both
        // the splash and the background to be GONE.
        ShadowLooper.idleMainLooper(2100);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.GONE, background.getVisibility());
    }

    @Test
    public void newSplashPlaysItsImagesFirstAndAnEarlyHideWaitsForThem() throws Exception {
        GameHost host = new GameHost(NONE + "useNewSplash:True\n");
        ViewGroup kurwa = (ViewGroup) content(host).getChildAt(1);
        assertTrue(kurwa instanceof FrameLayout);
        assertEquals(1, kurwa.getChildCount());
        host.exec("HideCustomSplash", "");
        // An early HideCustomSplash leaves the background visible while the images still play.
        assertEquals(View.VISIBLE, content(host).getChildAt(0).getVisibility());

        ShadowLooper.idleMainLooper(4000);
        // After 4 seconds the image layer is gone from the content, and 2.1 seconds more hide the
        // splash that is now child 1.
        assertNull(kurwa.getParent());
        ShadowLooper.idleMainLooper(2100);
        assertEquals(View.GONE, content(host).getChildAt(1).getVisibility());
    }

    @Test
    public void earlyHideWithoutCustomSplashHidesTheBackgroundAfterTheImages() throws Exception {
        // Going by the test's name this config runs without the custom splash, and an early hide
        // then hides the background once the 4 seconds of images are over.
        GameHost host = new GameHost(NONE + "useNewSplash:true\nsplashWidth:wide\n");
        host.exec("HideCustomSplash", "");
        ShadowLooper.idleMainLooper(4000);
        assertEquals(View.GONE, content(host).getChildAt(0).getVisibility());
    }

    @Test
    public void batteryReportsPercentOnceEvenWhenListenedTwice() throws Exception {
        GameHost host = new GameHost(NONE);
        host.exec("StartListenerBattery", "");
        host.exec("StartListenerBattery", "");
        host.activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 200));
        host.settle();
        assertEquals("{\"level\":25}", host.await("Battery").getString("JsonStr"));
        // A second await gives null, so listening twice still produced only one Battery callback.
        assertNull(host.await("Battery"));
    }

    @Test
    public void mobNetworkReportsWifiAndTwoGSignal() throws Exception {
        GameHost host = new GameHost(NONE);
        host.exec("StartListenMobNetwork", "");
        host.network("wifi");
        JSONObject wifi = new JSONObject(host.await("MobNetWork").getString("JsonStr"));
        assertEquals("wifi", wifi.getString("xType"));
        assertEquals(4, wifi.getInt("iconLevel"));
        host.network("2g");
        JSONObject edge = new JSONObject(host.await("MobNetWork").getString("JsonStr"));
        assertEquals("2g", edge.getString("xType"));
        assertEquals(-73, edge.getInt("signalLevel"));
        assertEquals(4, edge.getInt("iconLevel"));
    }

    @Test
    public void unknownPlatformFallsBackToNone() throws Exception {
        GameHost host = new GameHost("platformSDK:platformSDK_Other\n");
        host.exec("DoInit", "");
        // Even for an unknown platform, DoInit succeeds with JsonStr "0".
        assertEquals("{\"JsonStr\":\"0\",\"IsSuccess\":\"true\"}", host.await("DoInit").toString());
        host.exec("Login", "{}");
        host.exec("Logout", "{}");
        host.exec("Pay", "{}");
        // Login, Logout and Pay each answer once with a failure, while UploadUserData and an
        // unknown name return "" from exec itself and leave no callback behind.
        for (String callback : new String[]{"LoginCallback", "LogoutCallBack", "PayCallback"}) {
            JSONObject answer = host.await(callback);
            assertEquals("false", answer.getString("IsSuccess"));
            assertEquals("", answer.getString("JsonStr"));
        }
        assertEquals("", host.exec("UploadUserData", "{}"));
        assertEquals("", host.exec("Unknown", "{}"));
        assertTrue(host.callbacks.isEmpty());
    }

    @Test
    public void reflectionHelperCallsAndReportsFailures() throws Exception {
        new GameHost(NONE);
        // ReadStaticField answers with JSON whose res holds the field's value as text, here the
        // resource id.
        JSONObject field = new JSONObject(ReflectionHelper.ReadStaticField("com.pridevio.ksqx.R$string", "app_name", ""));
        assertEquals(String.valueOf(com.pridevio.ksqx.R.string.app_name), field.getString("res"));
        JSONObject hidden = new JSONObject(ReflectionHelper.ReadStaticField("com.pridevio.game.ToolActivity", "TAG", ""));
        // ToolActivity.TAG cannot be read this way, so isSuccess is false; a field that does not
        // exist instead gives a res that begins with "not found field".
        assertFalse(hidden.getBoolean("isSuccess"));
        assertTrue(new JSONObject(ReflectionHelper.ReadStaticField("java.lang.Integer", "nothing", ""))
                .getString("res").startsWith("not found field"));

        // Execute passes its arguments as one string: Integer.compare answers -1 in res, an
        // argument that is not a number gives isSuccess false, and a missing method gives a res
        // that begins with "not found method".
        assertEquals("-1", new JSONObject(ReflectionHelper.Execute("java.lang.Integer", "compare", "3*#7370#5")).getString("res"));
        assertFalse(new JSONObject(ReflectionHelper.Execute("java.lang.Integer", "compare", "x*#7370#5")).getBoolean("isSuccess"));
        assertTrue(new JSONObject(ReflectionHelper.Execute("java.lang.Integer", "nothing", ""))
                .getString("res").startsWith("not found method"));

        // Execute2 answers with plain text rather than JSON: "false" while no QQ package is
        // installed, and "" for an unknown name.
        assertEquals("false", ReflectionHelper.Execute2("", "isQQClientAvailableForLua", ""));
        assertEquals("", ReflectionHelper.Execute2("", "Unknown", "x"));
        // G lists a class's method names separated by commas and throws ClassNotFoundException for
        // a class that does not exist.
        assertTrue(ReflectionHelper.G("java.lang.Integer").contains("compare,"));
        try {
            ReflectionHelper.G("no.such.Class");
            throw new AssertionError("G found a missing class");
        } catch (ClassNotFoundException expected) {
        }
    }

    @Test
    public void toolActivityReadsConfigDeviceAndQQ() throws Exception {
        GameHost host = new GameHost("# comment:line\nhulaiBIURL:http://127.0.0.1:8080/bi\n");
        assertEquals("http://127.0.0.1:8080/bi", ToolActivity.GetAppConfig(host.activity, "hulaiBIURL", ""));
        // A line that starts with # is a comment, so its key is not found and the default comes
        // back.
        assertEquals("none", ToolActivity.GetAppConfig(host.activity, "# comment", "none"));
        // Deleting AppConfig.json beside the files directory and clearing the cached _config makes
        // the next GetAppConfig read a config in which platformSDK is platformSDK_None.
        new File(host.activity.getFilesDir().getParentFile(), "AppConfig.json").delete();
        GameHost.clear(ToolActivity.class, "_config");
        assertEquals("platformSDK_None", ToolActivity.GetAppConfig(host.activity, "platformSDK", ""));
        assertEquals("default", ToolActivity.GetAppConfig(host.activity, "missing", "default"));

        TelephonyManager tm = (TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("867530912345678");
        assertEquals("867530912345678", ToolActivity.GetIMEI());
        assertTrue(ToolActivity.GetScreenSizeWidth(host.activity) > 0 && ToolActivity.GetRAMTotalSpace() >= 0);
        assertFalse(ToolActivity.getCpuName().matches("\\d+"));

        ToolActivity.CopyTextToClipboard("player-7");
        ClipboardManager clipboard = (ClipboardManager) host.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // With checkActivities(true), starting an activity that nothing handles throws;
        // AddQQFriend and AddQQQun must survive that, start no outside activity, and log the URL
        // they built, which ends with the encoded k%3Dkey.
        shadowOf(host.activity.getApplication()).checkActivities(true);
        ToolActivity.AddQQFriend("12345");
        ToolActivity.AddQQQun("key");
        host.settle();
        assertTrue(host.foreignIntents.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("com.pridevio.game").stream().anyMatch(l -> l.msg.endsWith("k%3Dkey")));

        // QQ counts as available once the package com.tencent.mobileqq is installed.
        assertFalse(ToolActivity.isQQClientAvailable());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(host.activity.getPackageManager()).installPackage(qq);
        assertEquals("true", ToolActivity.isQQClientAvailableForLua());

        Time t = new Time("GMT+8");
        // Time.set takes second, minute, hour, day, month and year, so FormaTime's
        // hour:minute:second output is 03:04:05.
        t.set(5, 4, 3, 12, 11, 2026);
        assertEquals("03:04:05", ToolActivity.FormaTime(t));
    }
}
