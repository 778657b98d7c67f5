// Stand-in for the DataEye tracking API (an analytics service that is not rebuilt): it only logs.
package com.dataeye.tracking.sdk.trackingAPI;

import android.util.Log;

public class DCTrackingPoint {
    public static void login(String accountId) {
        Log.i("DCTrackingPoint", "login " + accountId);
    }

    public static void createAccount(String accountId) {
        Log.i("DCTrackingPoint", "createAccount " + accountId);
    }

    public static void paymentSuccess(String accountId, String orderId, double amount, String currencyType,
                                      String payType) {
        Log.i("DCTrackingPoint", "paymentSuccess " + accountId + " " + orderId + " " + amount + " "
                + currencyType + " " + payType);
    }
}
