package com.teltario.sdk;

import com.teltario.sdk.bean.SystemBean;

/**
 * The SDK's login page, on the SDK's host; it reports the login through ZQJavascriptInterface, and
 * its failure as it closes.
 */
public class LoginActivity extends H5WebViewActivity {
    public static final String LOGIN_URL = SystemBean.host + "/index.php/Index/sdk/login.html";

    @Override
    protected String getPageUrl() {
        // This page ignores the url and params extras and builds its address from mAppId alone.
        return LOGIN_URL + "?game_id=" + ZQSDK.mAppId;
    }

    /** Closed with no user logged in (the back key, or the page's onClosePage), the login failed. */
    @Override
    protected void onClose(boolean byPage) {
        // super.onClose is not called, so this page never makes a pay report.
        if (ZQSDK.getInstance().userinfo == null) {
            ZQSDK.getInstance().mLoginListener.onFailure();
        }
    }
}
