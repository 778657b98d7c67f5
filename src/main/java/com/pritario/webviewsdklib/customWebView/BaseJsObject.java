/*
 * Bridge object whose @JavascriptInterface methods page script in the WebView can call. Most calls
 * turn into EventParam events with numeric codes posted on the default EventBus for subscribers.
 * Some calls also report to DCTrackingPoint and EventUtils. The user info string lives under
 * "userInfoStr" in the "userInfo" preferences: getUserInfo writes it, logOut removes it and
 * provideUserInfo reads it. Bridge calls arrive off the WebView's thread, so work that touches the
 * WebView goes through mHandler.
 */
package com.pritario.webviewsdklib.customWebView;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.pritario.webviewsdklib.activity.WebViewActivity;
import com.pritario.webviewsdklib.common.EventParam;
import com.pritario.webviewsdklib.common.PayResult;
import com.ss.android.common.lib.EventUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BaseJsObject {
    private Context mContext;
    private Handler mHandler;
    private WebView customWebView;
    public BaseJsObject(Context context, WebView webView) {
        mContext = context;
        // Handler() binds to the Looper of the constructing thread, so the constructor must run on
        // a thread that has one. getAndroidID relies on this handler to reach the WebView.
        mHandler = new Handler();
        customWebView = webView;
    }

    @JavascriptInterface
    public void showToast(String msg){
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void getAndroidID(){
        // WebView methods must run on the WebView's own thread, and bridge calls come in on
        // another thread, so loadUrl is posted instead of called directly.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String packageName = mContext.getApplicationContext().getPackageName();
                try {
                    // Calls the page function androidIDCallBack with the Android ID and package
                    // name as two quoted string arguments. Any failure is swallowed.
                    customWebView.loadUrl("javascript:androidIDCallBack('"+
                            Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID)+"','"+ packageName +"')");
                } catch (Throwable throwable) {
                }
            }
        });
    }

    @JavascriptInterface
    public void getTel(String funName) {
        EventBus.getDefault().post(new EventParam(10004 ,funName));
    }

    @JavascriptInterface
    public void install(final String accountId){
        // Account tracking runs 500 ms later with its errors swallowed, while the EventUtils
        // registration below runs at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    DCTrackingPoint.createAccount(accountId);
                } catch (Exception e) {}
            }
        },500);

        EventUtils.setRegister("游戏账号",true);
    }


    @JavascriptInterface
    public void paymentSuccess(String orderInfo){
        // Invalid JSON skips both tracking calls and event 10008, but the delayed 10009 below is
        // still posted.
        try {
            JSONObject jsonObject = new JSONObject(orderInfo);
            PayResult payResult = new PayResult();
            payResult.payAccountId = jsonObject.optString("payAccountId");
            payResult.orderId = jsonObject.optString("orderId");
            payResult.currencyAmount = jsonObject.optString("amount");
            payResult.currencyType = jsonObject.optString("currency");
            payResult.payType = jsonObject.optString("payType");
            try {
                // A non-numeric amount makes parseDouble throw. The inner catch swallows this, so
                // EventUtils and event 10008 still run.
                DCTrackingPoint.paymentSuccess(payResult.payAccountId,
                        payResult.orderId,
                        Double.parseDouble(payResult.currencyAmount),
                        payResult.currencyType,
                        payResult.payType);
            } catch (Exception e) {}
            // Here the same "amount" is read with optInt, so "9.99" becomes 9, while
            // DCTrackingPoint received 9.99.
            EventUtils.setPurchase(jsonObject.optString("type"),jsonObject.optString("goods"),jsonObject.optString("goodsid")
                    ,jsonObject.optInt("num"),payResult.payType,payResult.currencyType,jsonObject.optBoolean("success"),jsonObject.optInt("amount"));

            EventBus.getDefault().post(new EventParam(10008, payResult));
        } catch (Exception e) {
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventParam(10009 ,null));
            }
        },500);
    }

    /**
     * 保存用户信息并通知
     *
     * @param userInfo
     *            用户信息
     */
    @JavascriptInterface
    public void getUserInfo(final String userInfo) {
        final SharedPreferences sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("userInfoStr",userInfo);
        // apply updates memory at once and disk later, so provideUserInfo sees the new value
        // immediately.
        edit.apply();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 200 ms, posts 10001 and then 10006 with the raw string, in that order.
                EventBus.getDefault().post(new EventParam(10001 ,null));
                EventBus.getDefault().post(new EventParam(10006 ,userInfo));
            }
        },200);

    }

    /**
     * 登出
     */
    @JavascriptInterface
    public void logOut(){
        final SharedPreferences sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove("userInfoStr");
        edit.apply();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventParam(10001 ,null));
                EventBus.getDefault().post(new EventParam(10007 ,null));
                // The flag is read from the same "userInfo" preferences and defaults to true when
                // never set. In that case WebViewActivity is started from mContext.
                boolean isLogoutWithLoginPageFloatView = sp.getBoolean("isLogoutWithLoginPageFloatView", true);
                if (isLogoutWithLoginPageFloatView){
                    mContext.startActivity(new Intent(mContext, WebViewActivity.class));
                }
            }
        },200);

    }

    @JavascriptInterface
    public void aliPay(String descStr){
        // aliPay and callApp share code 10005 and are told apart by the second argument, 0 or 1.
        EventBus.getDefault().post(new EventParam(10005 ,0,descStr));
    }

    @JavascriptInterface
    public void callApp(String url, String closeTime){
        EventBus.getDefault().post(new EventParam(10005 ,1,url));
    }

    @JavascriptInterface
    public void closePayPage(){
        EventBus.getDefault().post(new EventParam(10001 ,null));
    }

    @JavascriptInterface
    public void sendSMS(String funName, String sms_body){
        EventBus.getDefault().post(new EventParam(10002 , funName,sms_body));
    }

    @JavascriptInterface
    public void captureScreen(String funName, String payRequestData){
        EventBus.getDefault().post(new EventParam(10003 ,funName,payRequestData));
    }


    @JavascriptInterface
    public String provideUserInfo(){
        final SharedPreferences sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userInfoStr = sp.getString("userInfoStr", null);
        // Null and empty are both returned as "", so script never receives null.
        if (userInfoStr==null || userInfoStr.equals("")){
            userInfoStr = "";
        }
        return userInfoStr;
    }


}
