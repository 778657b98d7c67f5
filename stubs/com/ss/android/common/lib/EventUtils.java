// Stand-in for ByteDance's app log events (an analytics service that is not rebuilt): it only logs.
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {
    public static void setRegister(String method, boolean success) {
        Log.i("EventUtils", "register " + method + " " + success);
    }

    public static void setLogin(String method, boolean success) {
        Log.i("EventUtils", "login " + method + " " + success);
    }

    public static void setPurchase(String type, String name, String id, int num, String channel,
                                   String currency, boolean success, int amount) {
        Log.i("EventUtils", "purchase " + type + " " + name + " " + id + " " + num + " " + channel + " "
                + currency + " " + success + " " + amount);
    }
}
