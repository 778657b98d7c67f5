/*
 * Adapts the mix SDK's network calls to the game. Login and Pay convert the game's JSON object
 * into name/value pairs, pass them to NetUtils, and report each result through
 * QYMainActivity.DoCallBack under LoginCallback or PayCallback. A failure carries a JSON object
 * with code and msg. Logout reports success at once without any network call.
 */
package com.pridevio.game;

import com.melsalia.mixsdk.NetUtils;
import com.melsalia.mixsdk.OnNetLoginListener;
import com.melsalia.mixsdk.OnNetPayListener;
import com.melsalia.mixsdk.entity.SuccessEntity;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Bridges the mix SDK's network layer to QYMainActivity.DoCallBack. NetUtils answers on its own
 * worker thread. The pay address is AppConfig's aofeiPayURL. The other calls do nothing, as in
 * SDK_None.
 */
public class SDK_AoFei extends SDK_None {

    /** The game's JSON as name/value pairs; JSON that can't be read is reported as "Error". */
    private ArrayList<NameValuePair> ToPairs(String jsonStr) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            // Only top-level keys are copied. A nested object or array becomes its JSON text, and
            // a JSON null becomes the text "null".
            JSONObject item = new JSONObject(jsonStr);
            Iterator<String> keys = item.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.add(new BasicNameValuePair(key, item.get(key).toString()));
            }
        } catch (Exception e) {
            ToolActivity.Logger(e.toString());
            QYMainActivity.mQYMainActivity.DoCallBack("Error", false, e.toString());
            // null tells Login and Pay to stop. The Error callback has already been sent, so they
            // send nothing more.
            return null;
        }
        return params;
    }

    /**
     * Builds the failure payload. For example, code 3 with msg "timeout" gives
     * {"code":3,"msg":"timeout"}. If put throws, the bare message is returned instead.
     */
    private static String Failure(int code, String msg) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("code", code);
            jo.put("msg", msg);
            return jo.toString();
        } catch (Exception e) {
            return msg;
        }
    }

    @Override
    public void Login(String jsonStr) {
        ArrayList<NameValuePair> params = ToPairs(jsonStr);
        if (params == null) {
            return;
        }
        NetUtils.toLogin(params, new OnNetLoginListener() {
            @Override
            public void onSuccess(SuccessEntity successEntity) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("token", successEntity.getToken());
                    // uid is an int, so it goes out as a JSON number, not a string.
                    jo.put("uid", successEntity.getUid());
                    QYMainActivity.mQYMainActivity.DoCallBack("LoginCallback", true, jo.toString());
                } catch (Exception e) {
                    QYMainActivity.mQYMainActivity.DoCallBack("Error", false, e.toString());
                }
            }

            @Override
            public void onFail(int code, String msg) {
                QYMainActivity.mQYMainActivity.DoCallBack("LoginCallback", false, Failure(code, msg));
            }
        });
    }

    @Override
    public void Pay(String jsonStr) {
        ArrayList<NameValuePair> params = ToPairs(jsonStr);
        if (params == null) {
            return;
        }
        // The address is looked up under the key aofeiPayURL through ToolActivity.GetAppConfig,
        // which is also given the example pay address.
        String payURL = ToolActivity.GetAppConfig(QYMainActivity.mContext, "aofeiPayURL", "http://pay.mixsdk.example/pay");
        NetUtils.toPay(payURL, params, new OnNetPayListener() {
            @Override
            public void onSuccess(String orderID) {
                // The order id goes to the game as plain text, not wrapped in JSON.
                QYMainActivity.mQYMainActivity.DoCallBack("PayCallback", true, orderID);
            }

            @Override
            public void onFail(int code, String msg) {
                QYMainActivity.mQYMainActivity.DoCallBack("PayCallback", false, Failure(code, msg));
            }
        });
    }

    @Override
    public void Logout(String jsonStr) {
        // Reports success without telling the mix SDK, whereas SDK_None reports a logout as a
        // failure.
        QYMainActivity.mQYMainActivity.DoCallBack("LogoutCallBack", true, "");
    }
}
