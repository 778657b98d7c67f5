/*
 * Bridges a web page to the SDK, since each @JavascriptInterface method can be invoked from the
 * page's script. Login success and logout change the login state held in the ZQSDK singleton, and
 * login, pay cancel, close and logout each finish the hosting activity passed to the constructor.
 * Credentials cached at login go into a private SharedPreferences file, and the two getters read
 * them back from it.
 */
package com.teltario.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.teltario.sdk.bean.Consts;
import com.teltario.sdk.bean.UserBean;
import com.teltario.sdk.listener.LogoutListener;

public class ZQJavascriptInterface {
    private static String TAG = "ZQJavascriptInterface";
    private Activity activity;

    public ZQJavascriptInterface(Activity context) {
        activity = context;
    }

    @JavascriptInterface
    public void onSuccessLogin(String username, String uid, String pwd, String token) {
        //把用户信息保存

        UserBean mUserBean = new UserBean();
        mUserBean.setUid(uid);
        mUserBean.setUsername(username);
        mUserBean.setToken(token);
        // userinfo must be stored before showFloatingView, which shows the float only when a user
        // is set.
        ZQSDK.getInstance().userinfo = mUserBean;
        //把用户名和密码缓存下
        SharedPreferences sharedPreferences = ZQSDK.mContent.getSharedPreferences(Consts.USERNAME_CACHE_KEY, Activity.MODE_PRIVATE);
        sharedPreferences.edit().putString(Consts.USERNAME_CACHE_KEY, username).apply();
        sharedPreferences.edit().putString(Consts.PASSWROD_CACHE_KEY, pwd).apply();
        //显示浮动窗
        ZQSDK.showFloatingView();
        //触发登陆回调
        ZQSDK.getInstance().mLoginListener.onSuccess(mUserBean);
        activity.finish();

        Log.d(TAG, "onSuccessLogin,username:" + username + ",uid:" + uid);
    }

    @JavascriptInterface
    public void onPayCancle() {
        //支付取消
        ZQSDK.getInstance().mPayListener.onPayCancel();
        activity.finish();
    }

    @JavascriptInterface
    public void onClosePage() {
        activity.finish();
    }

    @JavascriptInterface
    public void logout() {
        //调用进入游戏的logout
        LogoutListener mLogoutListener = ZQSDK.getLogoutListener();
        if (mLogoutListener != null)
            mLogoutListener.onLogout();

        // Clearing userinfo lets doLogin open the login page again; the logout listener is
        // optional.
        ZQSDK.getInstance().userinfo = null;
        activity.finish();
    }

    @JavascriptInterface
    public String get_login_username() {
        SharedPreferences sharedPreferences = ZQSDK.mContent.getSharedPreferences(Consts.USERNAME_CACHE_KEY, Activity.MODE_PRIVATE);
        // Returns an empty string when nothing has been cached yet.
        return sharedPreferences.getString(Consts.USERNAME_CACHE_KEY, "");
    }

    @JavascriptInterface
    public String get_login_pwd() {
        SharedPreferences sharedPreferences = ZQSDK.mContent.getSharedPreferences(Consts.USERNAME_CACHE_KEY, Activity.MODE_PRIVATE);
        return sharedPreferences.getString(Consts.PASSWROD_CACHE_KEY, "");
    }

    @JavascriptInterface
    public String get_public_param() {
        return H5WebViewActivity.getPublicParams();
    }
}
