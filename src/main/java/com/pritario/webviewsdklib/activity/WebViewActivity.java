package com.pritario.webviewsdklib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.pritario.webviewsdklib.common.EventParam;
import com.pritario.webviewsdklib.customWebView.BaseJsObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The SDK's page: the login page, or with extra type 2 the pay page. The page talks to the SDK
 * through BaseJsObject, whose events it answers: closing it is event 10001.
 */
public class WebViewActivity extends Activity {
    public static final String PAGE_HOST = "https://api.gamesdk.example";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the page loads, so no event from BaseJsObject is missed; onDestroy
        // unregisters it.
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
        // Any type other than 2, including none, opens the login page.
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

    /**
     * MAIN delivers events posted from BaseJsObject or the Alipay thread on the UI thread, where
     * the WebView is used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventParam event) {
        switch (event.getType()) {
            // 10009 is posted below when Alipay reports success, so a completed payment closes the
            // page just like 10001.
            case 10001: // the page closes
            case 10009: // the payment is done
                finish();
                break;
            case 10002: { // sendSMS(funName, sms_body): the messaging app opens with the body
                // args[0] is the page's callback name, and args[1] the message body.
                Object[] args = (Object[]) event.getArgs();
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", (String) args[1]));
                callPage((String) args[0], null);
                break;
            }
            case 10003: // captureScreen(funName, payRequestData): the page as a picture
                callPage((String) ((Object[]) event.getArgs())[0], captureScreen());
                break;
            case 10004: // getTel(funName): the phone's number
                // A null number reaches the page as a call with no argument.
                callPage((String) event.getArgs(), ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number());
                break;
            case 10005: { // callApp(url, closeTime) with 1, aliPay(descStr) with 0
                final Object[] args = (Object[]) event.getArgs();
                // args[0] picks the action: 1 opens args[1] as a link, and any other value pays
                // with args[1].
                if ((Integer) args[0] == 1) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) args[1])));
                    break;
                }
                // Alipay is called off the main thread, as it requires; paid, the payment is done.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> result = new PayTask(WebViewActivity.this).payV2((String) args[1], true);
                        // 9000 is Alipay's success status. Any other result posts nothing and the
                        // page stays open.
                        if ("9000".equals(result.get("resultStatus"))) {
                            EventBus.getDefault().post(new EventParam(10009, null));
                        }
                    }
                }).start();
                break;
            }
        }
    }

    /** Calls the page's JavaScript function, with the value as its argument when there is one. */
    private void callPage(String funName, String value) {
        // The value goes in single quotes as a JavaScript string; null gives a call with no
        // argument.
        webView.loadUrl("javascript:" + funName + "(" + (value == null ? "" : "'" + value + "'") + ")");
    }

    /** Draws the page into a PNG in the app's pictures folder: its path, or "" when it can't be written. */
    private String captureScreen() {
        // The bitmap is sized as the view is laid out now.
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        // The timestamp in the name keeps earlier captures. The app-specific folder needs no
        // storage permission.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "capture_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            Log.d("WebViewActivity", e.toString());
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the WebView is destroyed, so no event reaches a destroyed view.
        EventBus.getDefault().unregister(this);
        webView.destroy();
        super.onDestroy();
    }
}
