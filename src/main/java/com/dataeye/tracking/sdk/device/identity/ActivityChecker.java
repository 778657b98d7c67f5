package com.dataeye.tracking.sdk.device.identity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Answers only for READ_PHONE_STATE, the permission that reads of the phone's identities such as
 * the IMEI need.
 */
public class ActivityChecker {
    /** Whether the activity may read the phone's identities (it holds READ_PHONE_STATE). */
    public static boolean canQuery(Activity activity) {
        return activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
