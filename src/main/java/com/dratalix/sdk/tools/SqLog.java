/*
 * Writes debug messages to Android's log under the fixed tag SqSDK.
 */
package com.dratalix.sdk.tools;

import android.util.Log;

public class SqLog {
    public static void d(String msg) {
        Log.d("SqSDK", msg);
    }
}
