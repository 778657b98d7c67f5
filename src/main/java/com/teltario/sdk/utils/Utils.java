package com.teltario.sdk.utils;

import android.content.Context;
import android.os.Environment;

public class Utils {
    /** The game's versionName, or "" when the package can't be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether the external storage is mounted and writable. */
    public static boolean existSDCard() {
        // MEDIA_MOUNTED means mounted for reading and writing. A read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
