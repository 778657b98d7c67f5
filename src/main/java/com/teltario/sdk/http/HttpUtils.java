/*
 * Validates request inputs and starts an HttpTask or DownloadTask; on invalid input it calls the
 * listener's error callback and then onFinish itself, and no task runs.
 */
package com.teltario.sdk.http;

import android.text.TextUtils;
import android.util.Log;

import com.teltario.sdk.utils.Utils;

import java.io.File;
import java.util.Map;

public class HttpUtils {

    public static void post(String url, Map<String, String> params, HttpListener l) {
        if(TextUtils.isEmpty(url)){
            if(l != null){
                l.onExcetion("url不能为空");
                l.onFinish();
            }
        }else {
            HttpTask task = new HttpTask(url, params, l);
            task.execute();
        }
    }

    public static void download(String url, File file, DownloadListener l){
        Log.d("download", "download1: " + Utils.existSDCard());
        Log.d("download", "download2: " + file);
        Log.d("download", "download3: " + TextUtils.isEmpty(url));
        Log.d("download", "download4: " + url);
        // Refused when no SD card exists, file is null or url is empty; onFailure may then receive
        // a null file, and a null listener hears nothing.
        if(!Utils.existSDCard() || file == null || TextUtils.isEmpty(url)) {
            if(l != null) {
                l.onFailure(file);
                l.onFinish();
            }
        }else {
            DownloadTask task = new DownloadTask(url, file, l);
            task.execute();
        }
    }

}
