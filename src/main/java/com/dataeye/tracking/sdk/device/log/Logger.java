/*
 * Sends debug and error messages to Android's log, all under the one tag held in TAG.
 */
package com.dataeye.tracking.sdk.device.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "DataEye";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
