package com.teltario.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's H5 pages (pay, user centre, gifts, messages, new games, feedback): the extras url and
 * params make the address, and the page talks to the SDK through ZQJavascriptInterface.
 */
public class H5WebViewActivity extends Activity {
    protected WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new ZQJavascriptInterface(this), "android");
        setContentView(webView);
        webView.loadUrl(getPageUrl());
    }

    protected String getPageUrl() {
        String params = getIntent().getStringExtra("params");
        return getIntent().getStringExtra("url") + (params == null ? "" : params);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    /** The SDK's public parameters, as JSON, for the pages. */
    public static String getPublicParams() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("game_id", ZQSDK.mAppId);
        params.put("sdk_version", ZQSDK.SDK_VERSION);
        params.put("channel_id", ZQSDK.getChannelId());
        params.put("app_version", ZQSDK.getAppVersion());
        return new JSONObject(params).toString();
    }
}
