package com.pridevio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

/**
 * Does Unity's part for the tests and UnityHost, and what Android does that Robolectric leaves to
 * its caller: the manifest's permissions granted, bindService handed the declared services' binders,
 * the project's own started activities launched, the clock at today's time, the storage mounted.
 * QYMainActivity starts with the given AppConfig lines, its cached AppConfig and the last game's tips
 * timer gone as in a new process, and every callback is kept in order.
 */
public class GameHost {
    /**
     * Synchronized because the proxy is also called from the SDK's worker threads and from the
     * JavaScript bridge thread.
     */
    public final List<String[]> callbacks = Collections.synchronizedList(new ArrayList<String[]>());
    /** Started intents of other apps, which are not launched. */
    public final List<Intent> foreignIntents = new ArrayList<Intent>();
    /**
     * Pages are kept in launch order, so the last one is on top.
     */
    public final List<ActivityController<? extends Activity>> pages = new ArrayList<ActivityController<? extends Activity>>();
    public final ActivityController<QYMainActivity> controller;
    public final QYMainActivity activity;
    private final Application app = RuntimeEnvironment.getApplication();

    public GameHost(String appConfig, final CSharpProxy also) throws Exception {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
        // Every permission the manifest requests is granted.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        for (ServiceInfo s : info.services) {
            // Each service declared in the manifest is created, so that bindService can return its
            // binder.
            Service service = (Service) Robolectric.buildService(Class.forName(s.name).asSubclass(Service.class)).create().get();
            Intent intent = new Intent(app, service.getClass());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        }
        // AppConfig.json is written beside the files directory, for example ".../files" becomes
        // ".../AppConfig.json".
        File config = new File(app.getFilesDir().toString().replaceAll("/files", "") + "/AppConfig.json");
        try (FileOutputStream out = new FileOutputStream(config)) {
            out.write(appConfig.getBytes("UTF-8"));
        }
        // Statics outlive a test in the same JVM; a cached config would keep the previous test's
        // AppConfig.
        clear(ToolActivity.class, "_config");
        Timer tips = (Timer) clear(QYMainActivity.class, "mTimer");
        if (tips != null) {
            // The previous game's timer would otherwise keep firing its tasks into this test.
            tips.cancel();
        }
        controller = Robolectric.buildActivity(QYMainActivity.class);
        activity = controller.get();
        // The proxy is set before setup, so callbacks sent during onCreate, such as DoInit, are
        // recorded.
        activity.SetProxy(new CSharpProxy() {
            @Override
            public void Proxy(String funcName, String jsonStr) {
                callbacks.add(new String[]{funcName, jsonStr});
                if (also != null) {
                    also.Proxy(funcName, jsonStr);
                }
            }
        });
        controller.setup();
        // Runs work that onCreate posted and launches the pages it started.
        settle();
    }

    /** Sets a static field of the first commit's code back to null, as a new process would have it: gives its value. */
    public static Object clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        field.set(null, null);
        return value;
    }

    public GameHost(String appConfig) throws Exception {
        this(appConfig, null);
    }

    /** ExecCmd as Unity calls it, then the main looper runs. */
    public String exec(String funcName, String jsonStr) {
        String result = activity.ExecCmd(funcName, jsonStr);
        settle();
        return result;
    }

    /** Runs the main looper; launches the activities of this app that were started, drops finished ones. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Loops because a page that was just launched may start another.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            // Implicit intents and other apps' activities are only recorded.
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                foreignIntents.add(next);
                continue;
            }
            try {
                pages.add(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Lets each new page's posted work run before the next intent is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Walks backwards so that removing an entry does not skip the next one.
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).get().isFinishing()) {
                pages.remove(i).pause().stop().destroy();
            }
        }
    }

    /** Lets real time pass for threads that answer later, the main looper running meanwhile. */
    public void settleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // A do-while loop settles at least once even for 0 ms; a final settle catches work posted
        // after the deadline.
        do {
            settle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        settle();
    }

    /** Takes the first callback of that name, waiting up to 20 s for it; its payload, or null. */
    public JSONObject await(String funcName) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            settle();
            // Iterating a synchronized list needs its lock while other threads add to it.
            synchronized (callbacks) {
                for (String[] c : callbacks) {
                    if (c[0].equals(funcName)) {
                        // Removed so that a later await of the same name gets the next callback in
                        // order.
                        callbacks.remove(c);
                        return new JSONObject(c[1]);
                    }
                }
            }
            if (System.currentTimeMillis() > end) {
                // Callers then fail on the null when they read the payload.
                return null;
            }
            Thread.sleep(10);
        }
    }

    /** The last launched page that is still open, or null. */
    public Activity page() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1).get();
    }

    /** The open page's WebView. */
    public WebView webView() {
        // Expects the WebView as the first child of the page's content; with no page open this
        // throws.
        return (WebView) ((ViewGroup) page().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Calls the JavaScript interface of the open page as its web page would, the arguments as strings. */
    public Object js(String method, String... args) throws Exception {
        WebView view = webView();
        // Robolectric lays its WebView out to nothing: it gets the page's size, as on a device.
        view.setRight(((View) view.getParent()).getWidth());
        view.setBottom(((View) view.getParent()).getHeight());
        // The SDK registers its bridge under the name "android".
        Object bridge = shadowOf(view).getJavascriptInterface("android");
        for (Method m : bridge.getClass().getMethods()) {
            // Matches by name and argument count only; all arguments are passed as strings.
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                Object result = m.invoke(bridge, (Object[]) args);
                settle();
                return result;
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** A press of the back key on the page on top, else the game: down, then up. */
    public void back() {
        // With no page open, the key goes to the game.
        Activity top = page() != null ? page() : activity;
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The view last added to the game's content if it shows the text (an SDK's float), else null. */
    public View floatView(String text) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the last child is checked; getChildAt(-1) on empty content gives null, and so does
        // this method.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TextView && text.contentEquals(((TextView) last).getText()) ? last : null;
    }

    /** The player taps the game's view that shows the text. */
    public void tap(String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Taps the first match; with none, this throws.
        found.get(0).performClick();
        settle();
    }

    /** The battery's charge changes, as the sticky ACTION_BATTERY_CHANGED broadcast tells. */
    public void battery(int percent) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
        settle();
    }

    /** The phone moves to "wifi" or to a "2g" (EDGE, GSM rssi -73) or "cdma" (-95 dBm) mobile network, and reports its signal. */
    public void network(String kind) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        boolean wifi = kind.equals("wifi");
        boolean cdma = kind.equals("cdma");
        // Wi-Fi has no mobile subtype, so 0 is used.
        int subtype = wifi ? 0 : cdma ? TelephonyManager.NETWORK_TYPE_CDMA : TelephonyManager.NETWORK_TYPE_EDGE;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, subtype, true, NetworkInfo.State.CONNECTED));
        shadowOf(tm).setNetworkType(subtype);
        List<CellSignalStrength> cells = new ArrayList<CellSignalStrength>();
        cells.add(cdma ? new CellSignalStrengthCdma(-95, -20, -120, -1, -1) : CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build());
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(cells).build());
        settle();
    }

    /** The phone's identity, as its TelephonyManager reports it: {"imei","imsi","operator","operatorName","number"}. */
    public void phone(JSONObject identity) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing key sets that value to null.
        shadowOf(tm).setDeviceId(identity.optString("imei", null));
        shadowOf(tm).setSubscriberId(identity.optString("imsi", null));
        shadowOf(tm).setSimOperator(identity.optString("operator", null));
        shadowOf(tm).setNetworkOperatorName(identity.optString("operatorName", null));
        shadowOf(tm).setLine1Number(identity.optString("number", null));
    }

    /** The player taps a button ("positive" or "negative"), or the item of that number, of the latest shown dialog still showing. */
    public void dialog(String button) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                AlertDialog dialog = (AlertDialog) shown.get(i);
                // A string of digits is an item index; anything other than "positive" presses the
                // negative button.
                if (button.matches("\\d+")) {
                    shadowOf(dialog).clickOnItem(Integer.parseInt(button));
                } else {
                    dialog.getButton(button.equals("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                }
                // Only the latest dialog still showing is tapped.
                break;
            }
        }
        settle();
    }
}
