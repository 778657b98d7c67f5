package com.pridevio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does Unity's part, and no more, under Robolectric: QYMainActivity starts with the AppConfig file
 * -Dconfig names, then each line of the -Dcommands file runs and what comes back is printed, one a
 * line. A line is "FuncName {json}" (ExecCmd), or one of the host's own:
 * "!wait ms" (the looper's clock moves on), "!sleep ms" (real time passes), "!back" (the back key),
 * "!network wifi|2g|cdma", "!battery percent", "!screen" (the game's views), "!js method [json array of string arguments]" (the open page's JavaScript
 * calls its interface), "!call CLASS METHOD [json array of string arguments]" (C#'s static call),
 * "!phone {json}" (the phone's identity), "!dialog positive|negative|N" (a tap on the open dialog's button
 * or item N), "!tap TEXT" (a tap on the game's view that shows the text).
 * Lines starting with "#" are comments.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private int toasts;
    private int dialogs;
    private int intents;
    private String page = "none";
    private String loaded;

    @Test
    public void run() throws Exception {
        String config = new String(Files.readAllBytes(Paths.get(System.getProperty("config"))), StandardCharsets.UTF_8);
        GameHost host = new GameHost(config, new CSharpProxy() {
            @Override
            public void Proxy(String funcName, String jsonStr) {
                System.out.println("callback " + funcName + " " + jsonStr);
            }
        });
        report(host);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Split at the first space only, so the JSON argument may hold spaces.
            String[] parts = line.split(" ", 2);
            String arg = parts.length > 1 ? parts[1].trim() : "";
            switch (parts[0]) {
                case "!wait":
                    // Moves only the looper's clock; "!sleep" lets real time pass for other
                    // threads.
                    ShadowLooper.idleMainLooper(Long.parseLong(arg));
                    break;
                case "!sleep":
                    host.settleFor(Long.parseLong(arg));
                    break;
                case "!back":
                    host.back();
                    break;
                case "!network":
                    host.network(arg);
                    break;
                case "!battery":
                    host.battery(Integer.parseInt(arg));
                    break;
                case "!screen":
                    screen(host.activity.findViewById(android.R.id.content), "");
                    break;
                case "!js":
                    String[] js = arg.split(" ", 2);
                    System.out.println(js[0] + " returned " + host.js(js[0], strings(js.length > 1 ? js[1] : "[]")));
                    break;
                case "!call":
                    String[] call = arg.split(" ", 3);
                    System.out.println(call[1] + " " + call(host, call[0], call[1], strings(call.length > 2 ? call[2] : "[]")));
                    break;
                case "!phone":
                    host.phone(new JSONObject(arg));
                    break;
                case "!dialog":
                    host.dialog(arg);
                    break;
                case "!tap":
                    host.tap(arg);
                    break;
                default:
                    System.out.println(parts[0] + " returned " + host.exec(parts[0], arg));
            }
            // Each command gets 300 ms of real time for other threads before the report, so its
            // effects print after it.
            host.settleFor(300);
            report(host);
        }
    }

    /** A JSON array's values as strings. */
    private static String[] strings(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            // getString also gives numbers and booleans as strings.
            values[i] = array.getString(i);
        }
        return values;
    }

    /**
     * Calls the public static method with as many parameters as arguments, as C# does: a Context
     * parameter gets the game's activity, the others their string as ReflectionHelper.Convert converts it.
     */
    private static String call(GameHost host, String className, String method, String[] values) throws Exception {
        // The first public method, inherited ones too, that matches name, static and count is
        // used; among same-count overloads getMethods gives no set order.
        for (Method m : Class.forName(className).getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (m.getName().equals(method) && Modifier.isStatic(m.getModifiers()) && types.length == values.length) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // A Context parameter still uses up its position in values; that value is
                    // ignored.
                    args[i] = Context.class.isAssignableFrom(types[i]) ? host.activity : ReflectionHelper.Convert(types[i], values[i]);
                }
                try {
                    return "returned " + m.invoke(null, args);
                } catch (InvocationTargetException e) {
                    // Only the called method's own exception is printed; failures to convert or
                    // invoke propagate and stop the run.
                    return "threw " + e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** Prints the view and those inside it, one a line: kind, visibility, colour, animation, text, image. */
    private static void screen(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        if (view.getBackground() instanceof ColorDrawable) {
            // Alpha is masked off: 0xff336699 prints as #336699.
            line.append(String.format(" #%06x", ((ColorDrawable) view.getBackground()).getColor() & 0xffffff));
        }
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            line.append(" animating");
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line.append(" image");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                screen(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /** Prints the toasts, dialogs, pages, the page's loads and other apps' intents that showed since the last line. */
    private void report(GameHost host) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // These counters persist between reports, so each dialog and intent prints once.
        for (; dialogs < shown.size(); dialogs++) {
            Dialog dialog = shown.get(dialogs);
            CharSequence[] items = dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null ? shadowOf((AlertDialog) dialog).getItems() : null;
            System.out.println("dialog " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() : "")
                    + (items != null ? " " + Arrays.toString(items) : ""));
        }
        // Several toasts since the last report print as one line, with the latest text.
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        for (; intents < host.foreignIntents.size(); intents++) {
            System.out.println("intent " + host.foreignIntents.get(intents));
        }
        String open = host.page() != null ? host.page().getClass().getSimpleName() : "none";
        if (!open.equals(page)) {
            page = open;
            // Reset so a new page's first load prints even if it repeats the last URL.
            loaded = null;
            System.out.println("page " + page);
        }
        String url = host.page() != null ? shadowOf(host.webView()).getLastLoadedUrl() : null;
        if (url != null && !url.equals(loaded)) {
            loaded = url;
            System.out.println("load " + url);
        }
        // Printed after every command while the activity stays finishing.
        if (host.activity.isFinishing()) {
            System.out.println("game finishing");
        }
    }
}
