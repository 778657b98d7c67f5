package com.teltario.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Reads the channel that the packaging wrote into the APK's zip comment.
 */
public class MCPTool {
    /**
     * The channel of the APK's zip comment, or defaultValue when there is none. This build writes
     * the channel as plain text, so password is not needed to read it.
     */
    public static String getChannelId(Context context, String password, String defaultValue) {
        // try-with-resources closes the APK's zip on every path.
        try (ZipFile apk = new ZipFile(context.getPackageCodePath())) {
            String comment = apk.getComment();
            // The emptiness check runs before trim, so a comment of only spaces gives "" and not
            // defaultValue.
            if (!TextUtils.isEmpty(comment)) {
                return comment.trim();
            }
        } catch (IOException e) {
            // no readable APK: the default channel
        }
        return defaultValue;
    }
}
