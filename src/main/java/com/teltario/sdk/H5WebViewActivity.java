package com.teltario.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltario.sdk.listener.PayListener;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's H5 pages (pay, user centre, gifts, messages, new games, feedback): the extras url and
 * params make the address, and the page talks to the SDK through ZQJavascriptInterface.
 */
public class H5WebViewActivity extends Activity {
    protected WebView webView;
    /** A pay page's PayListener, until the page has reported how the payment ended. */
    private PayListener payListener;
    private boolean closed;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Pages reach the SDK as window.android.
        webView.addJavascriptInterface(new ZQJavascriptInterface(this), "android");
        setContentView(webView);
        webView.loadUrl(getPageUrl());
        if (getIntent().getIntExtra("url_type", 0) == H5EnumClass.PAY_PAGE) {
            // The page's own cancel (onPayCancle) reports through ZQSDK's listener, and so through this page.
            payListener = ZQSDK.getInstance().mPayListener;
            ZQSDK.getInstance().mPayListener = new PayListener() {
                @Override
                public void onPayCancel() {
                    reportPay(false);
                }
            };
        }
    }

    /** A pay page reports once: complete, or cancelled. */
    private void reportPay(boolean complete) {
        // The listener is taken and cleared before it is called, so the game hears at most one
        // result even when a cancel and a close both come.
        PayListener listener = payListener;
        payListener = null;
        if (listener == null) {
            return;
        }
        if (complete) {
            listener.onPaySuccess();
        } else {
            listener.onPayCancel();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key reports first, as not by the page. The finish that follows finds closed
        // already set and reports nothing more.
        close(false);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Every finish counts as closed by the page, the page's own close included.
        close(true);
        super.finish();
    }

    /**
     * closed limits onClose to one call, however many back presses and finishes there are.
     */
    private void close(boolean byPage) {
        if (!closed) {
            closed = true;
            onClose(byPage);
        }
    }

    /**
     * Called once as the page closes: by the page itself (onClosePage, logout), or with the back key.
     * Closed by the page after the pay flow, a pay page's payment is complete; left with the back key or
     * by a logout, cancelled.
     */
    protected void onClose(boolean byPage) {
        // With userinfo null, even a close by the page reports the payment as cancelled.
        reportPay(byPage && ZQSDK.getInstance().userinfo != null);
    }

    protected String getPageUrl() {
        String params = getIntent().getStringExtra("params");
        // Without a params extra the url is used bare. params is appended exactly as given, so it
        // must bring its own "?" or "&".
        return getIntent().getStringExtra("url") + (params == null ? "" : params);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    /** The SDK's public parameters, as JSON, for the pages. */
    public static String getPublicParams() {
        // LinkedHashMap keeps the JSON keys in this order.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("game_id", ZQSDK.mAppId);
        params.put("sdk_version", ZQSDK.SDK_VERSION);
        params.put("channel_id", ZQSDK.getChannelId());
        params.put("app_version", ZQSDK.getAppVersion());
        return new JSONObject(params).toString();
    }
}
