package com.pritario.webviewsdklib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritario.webviewsdklib.common.EventParam;
import com.pritario.webviewsdklib.customWebView.BaseJsObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The SDK's page: the login page, or with extra type 2 the pay page. The page talks to the SDK
 * through BaseJsObject, and closing it is event 10001.
 */
public class WebViewActivity extends Activity {
    public static final String PAGE_HOST = "https://api.gamesdk.example";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new BaseJsObject(this, webView), "android");
        setContentView(webView);
        webView.loadUrl(getPageUrl());
    }

    String getPageUrl() {
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String gameid = Uri.encode(sp.getString("gameid", ""));
        Intent intent = getIntent();
        if (intent.getIntExtra("type", 1) == 2) {
            return PAGE_HOST + "/pay?gameid=" + gameid
                    + "&uid=" + Uri.encode(intent.getStringExtra("uid"))
                    + "&fee=" + Uri.encode(intent.getStringExtra("fee"))
                    + "&goods=" + Uri.encode(intent.getStringExtra("goods"))
                    + "&sid=" + Uri.encode(intent.getStringExtra("sid"))
                    + "&attach=" + Uri.encode(intent.getStringExtra("attach"));
        }
        return PAGE_HOST + "/login?gameid=" + gameid
                + "&pkg=" + Uri.encode(sp.getString("pkg", ""))
                + "&chid=" + Uri.encode(sp.getString("chid", ""));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventParam event) {
        if (event.getType() == 10001) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        webView.destroy();
        super.onDestroy();
    }
}
