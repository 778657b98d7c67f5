/*
 * Reads the app's two ShouQu settings from the application meta-data once, and hands out one
 * shared instance built from the first Context passed in; any later context is ignored.
 */
package com.dratalix.sdk.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The ShouQu settings, from the manifest's meta-data SQ_APP_ID and SQ_SUB_SDK_VERSION.
 */
public class SqConfig {
    private static SqConfig sqConfig;
    private final String appId;
    private final String subSdkVersion;

    private SqConfig(Context context) {
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            SqLog.d(e.toString());
        }
        // If the package lookup fails or the manifest has no meta-data, an empty Bundle takes its
        // place so the reads below still run.
        if (metaData == null) {
            metaData = new Bundle();
        }
        // A missing key gives null, and String.valueOf turns that into the text "null", not an
        // empty string, so callers must test for "null".
        appId = String.valueOf(metaData.get("SQ_APP_ID"));
        subSdkVersion = String.valueOf(metaData.get("SQ_SUB_SDK_VERSION"));
    }

    /**
     * synchronized stops two threads that reach this at the same time on first use from building
     * two instances.
     */
    public static synchronized SqConfig instance(Context context) {
        if (sqConfig == null) {
            sqConfig = new SqConfig(context);
        }
        return sqConfig;
    }

    public String getAppID() {
        return appId;
    }

    public String getSubSdkVerion() {
        return subSdkVersion;
    }
}
