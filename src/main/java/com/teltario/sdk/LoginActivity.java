package com.teltario.sdk;

import com.teltario.sdk.bean.SystemBean;

/**
 * The SDK's login page, on the SDK's host; it reports the login through ZQJavascriptInterface.
 */
public class LoginActivity extends H5WebViewActivity {
    public static final String LOGIN_URL = SystemBean.host + "/index.php/Index/sdk/login.html";

    @Override
    protected String getPageUrl() {
        return LOGIN_URL + "?game_id=" + ZQSDK.mAppId;
    }
}
