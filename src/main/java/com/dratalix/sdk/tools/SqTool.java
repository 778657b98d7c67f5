/*
 * Static helpers that gather details of the app and the phone: version, label, package, IMEI, MAC,
 * network kind and a stored random id. The version, IMEI and MAC readers turn any exception into
 * an empty string. The random id is created once and kept in SharedPreferences, so later calls
 * return the same value.
 */
package com.dratalix.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The phone's and the game's figures that the ShouQu requests send.
 */
public class SqTool {
    private static final String RANDOM_ID = "randomId";

    /**
     * Any lookup failure, such as the package not being found, gives "" instead of an exception.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Resolves the manifest label through the package manager, so a label given as a resource
     * comes back as its text.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The IMEI, or "" without one or without READ_PHONE_STATE. */
    public static String getImei(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Gets the Wi-Fi service through the application context. A missing manager or missing
     * connection info throws, and the catch turns that into "".
     */
    public static String getMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** "wifi", the mobile network's kind (such as "LTE"), or "none" offline. */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, as in airplane mode, or one that is not yet connected counts as
        // offline.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, Ethernet included, reports the network's subtype
        // name.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
    }

    /**
     * Uses the SharedPreferences that SqSharedPreUtil.getInstance gives for this context.
     */
    public static String getRandomId(Context context) {
        return getRandomId(context, SqSharedPreUtil.getInstance(context));
    }

    /** One random id for the phone, made the first time and kept in the preferences. */
    public static String getRandomId(Context context, SharedPreferences sp) {
        // A missing value and a stored empty string both count as no id yet, so either one is
        // replaced.
        String id = sp.getString(RANDOM_ID, "");
        if (TextUtils.isEmpty(id)) {
            // A random UUID with its four dashes removed, leaving 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is on disk before it is returned.
            sp.edit().putString(RANDOM_ID, id).commit();
        }
        return id;
    }
}
