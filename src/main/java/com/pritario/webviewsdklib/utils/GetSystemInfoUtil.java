package com.pritario.webviewsdklib.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class GetSystemInfoUtil {
    /** The device's IMEI, "" when it has none; throws SecurityException without READ_PHONE_STATE. */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId can return null when no ID is available, and the caller then gets "".
        String imei = tm.getDeviceId();
        return imei == null ? "" : imei;
    }
}
