/*
 * Adapts the ZQ SDK to the game. onCreate initializes it with the activity and the configured app
 * id and registers a logout listener. After that, Login, Pay and Logout forward to ZQSDK, and its
 * listeners report back through QYMainActivity.DoCallBack. The game hears of a logout only through
 * that listener, not from Logout itself, so onCreate must run first. onDestroy passes the
 * activity's end on to the SDK.
 */
package com.pridevio.game;

import android.os.Bundle;

import com.teltario.sdk.ZQSDK;
import com.teltario.sdk.bean.UserBean;
import com.teltario.sdk.listener.LoginListener;
import com.teltario.sdk.listener.LogoutListener;
import com.teltario.sdk.listener.PayListener;

import org.json.JSONObject;

/**
 * Bridges the ZQ SDK (ZQSDK) to QYMainActivity.DoCallBack. The app id is AppConfig's zqAppId. The
 * other calls do nothing, as in SDK_None.
 */
public class SDK_DuoKeMeng extends SDK_None {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // QYMainActivity.mActivity must already be set, because the SDK is initialized with it.
        ZQSDK.getInstance().initialize(QYMainActivity.mActivity,
                ToolActivity.GetAppConfig(QYMainActivity.mContext, "zqAppId", "YOUR_APP_ID"));
        // Every logout the SDK reports, including one started by Logout below, reaches the game
        // here after the floating view is hidden.
        ZQSDK.setLogoutListener(new LogoutListener() {
            @Override
            public void onLogout() {
                ZQSDK.hideFloatingView();
                QYMainActivity.mQYMainActivity.DoCallBack("LogoutCallBack", true, "");
            }
        });
    }

    @Override
    public void Login(String jsonStr) {
        // jsonStr is not used.
        ZQSDK.doLogin(new LoginListener() {
            @Override
            public void onSuccess(UserBean user) {
                try {
                    JSONObject uj = new JSONObject();
                    uj.put("uid", user.getUid());
                    uj.put("username", user.getUsername());
                    uj.put("token", user.getToken());
                    QYMainActivity.mQYMainActivity.DoCallBack("LoginCallback", true, uj.toString());
                } catch (Exception e) {
                    QYMainActivity.mQYMainActivity.DoCallBack("Error", false, e.toString());
                }
            }

            @Override
            public void onFailure() {
                // A failed login sends an empty payload, so the game gets no reason.
                QYMainActivity.mQYMainActivity.DoCallBack("LoginCallback", false, "");
            }
        });
    }

    @Override
    public void Pay(String jsonStr) {
        // Reads ItemName, Amount, CustomParam, SID and attach. If any one is missing or has the
        // wrong type, the call throws, the error is reported as Error, and doPay is never called.
        try {
            JSONObject item = new JSONObject(jsonStr);
            // Amount arrives in cents and is paid in yuan: 600 becomes 6.0.
            float price = item.getInt("Amount") / 100f;
            // SID is read as an int and passed on as its decimal string, so 12 becomes "12".
            ZQSDK.doPay(item.getString("ItemName"), price, item.getString("CustomParam"),
                    item.getInt("SID") + "", item.getString("attach"), new PayListener() {
                        @Override
                        public void onPaySuccess() {
                            QYMainActivity.mQYMainActivity.DoCallBack("PayCallback", true, "");
                        }

                        @Override
                        public void onPayFailure() {
                            QYMainActivity.mQYMainActivity.DoCallBack("PayCallback", false, "");
                        }

                        @Override
                        public void onPayCancel() {
                            // A cancel is reported as a failure with "cancel" as its payload, so
                            // the game can tell it apart from other failures, whose payload is
                            // empty.
                            QYMainActivity.mQYMainActivity.DoCallBack("PayCallback", false, "cancel");
                        }
                    });
        } catch (Exception e) {
            ToolActivity.Logger(e.toString());
            QYMainActivity.mQYMainActivity.DoCallBack("Error", false, e.toString());
        }
    }

    @Override
    public void Logout(String jsonStr) {
        ZQSDK.getInstance().logout();
    }

    @Override
    public void onDestroy() {
        // Tells the SDK that the activity is being destroyed.
        ZQSDK.getInstance().onDestroy();
    }
}
