/*
 * Sends the game id and the installed versionName to the version-check endpoint. When the reply's
 * data holds a url and a version other than the installed one, it downloads that package into
 * Consts.CACHE_FOLDER as game_ plus the version plus .apk and only logs the result. A check that
 * gets no readable reply reaches onExcetion and is logged; a failure code from the server is left
 * to HttpListener's own onFailure.
 */
package com.teltario.sdk.task;

import android.text.TextUtils;
import android.util.Log;

import com.teltario.sdk.ZQSDK;
import com.teltario.sdk.bean.Consts;
import com.teltario.sdk.bean.SystemBean;
import com.teltario.sdk.http.DownloadListener;
import com.teltario.sdk.http.HttpListener;
import com.teltario.sdk.http.HttpUtils;
import com.teltario.sdk.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the SDK server for the game's latest release: its reply data {"version","url"} names the
 * package when the release differs from this one, and the package is then downloaded into
 * Consts.CACHE_FOLDER.
 */
public class GameCheckVersionTask implements BaseTask {
    private static final String TAG = "GameCheckVersionTask";

    @Override
    public void start() {
        // An unreadable package gives "", which the server then receives as the version.
        final String version = Utils.getVersionName(ZQSDK.mContent);
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", ZQSDK.mAppId);
        params.put("version", version);
        HttpUtils.post(SystemBean.GAME_CHECK_VERSION, params, new HttpListener() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
                String latest = result.optString("version");
                String url = result.optString("url");
                // Any difference counts, not only a newer number: a server version 2.0 against an
                // installed 2.1 is still downloaded.
                if (TextUtils.isEmpty(url) || latest.equals(version)) {
                    Log.d(TAG, "up to date: " + version);
                    return;
                }
                File apk = new File(Consts.CACHE_FOLDER, "game_" + latest + ".apk");
                HttpUtils.download(url, apk, new DownloadListener() {
                    @Override
                    public void onSuccess(File file) {
                        Log.d(TAG, "downloaded " + file);
                    }
                });
            }

            @Override
            public void onExcetion(String errorMsg) {
                Log.d(TAG, errorMsg);
            }
        });
    }
}
