// Stand-in for the DataEye tracking API (an analytics service that is not rebuilt): it only logs.
package com.dataeye.tracking.sdk.trackingAPI;

import android.content.Context;
import android.util.Log;

public class DCTrackingAgent {
    public static void initWithAppIdAndChannelId(Context context, String appId, String channelId) {
        Log.i("DCTrackingAgent", "init " + appId + " " + channelId);
    }

    public static void resume(Context context) {
        Log.i("DCTrackingAgent", "resume");
    }

    public static void pause(Context context) {
        Log.i("DCTrackingAgent", "pause");
    }
}
