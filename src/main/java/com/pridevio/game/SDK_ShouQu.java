/*
 * Adapts the ShouQu SDK to the game. onCreate stores the activity and prepares SqSharedPreUtil
 * with the phone's details. The account, payment and role calls then forward to SqRequest with
 * that activity. Each request answers through a listener built by answer, which passes the
 * server's reply or the error text to QYMainActivity.DoCallBack. A successful login also records
 * the player's ids in LoginImpl, and Logout clears them without making a request.
 */
package com.pridevio.game;

import android.app.Activity;
import android.os.Bundle;

import com.dratalix.sdk.impl.LoginImpl;
import com.dratalix.sdk.inter.SqHttpCallBackListener;
import com.dratalix.sdk.tools.SqRequest;
import com.dratalix.sdk.tools.SqSharedPreUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bridges the ShouQu ("Sq") SDK's requests to QYMainActivity.DoCallBack: each request answers its
 * callback with the server's reply, or with false and the reason it failed. The other calls do
 * nothing, as in SDK_None.
 */
public class SDK_ShouQu extends SDK_None {
    /**
     * null until onCreate runs, so any request made before then passes a null activity.
     */
    private Activity mActivity = null;

    /**
     * Builds a listener that forwards success or failure, with its text, under the given callback
     * name.
     */
    private SqHttpCallBackListener answer(final String callbackName) {
        return new SqHttpCallBackListener() {
            @Override
            public void onSuccess(String response) {
                QYMainActivity.mQYMainActivity.DoCallBack(callbackName, true, response);
            }

            @Override
            public void onFailure(String error) {
                QYMainActivity.mQYMainActivity.DoCallBack(callbackName, false, error);
            }
        };
    }

    @Override
    public void Login(String jsonStr) {
        final SqHttpCallBackListener loginCallback = answer("LoginCallback");
        // jsonStr is not used, and the request's params are null.
        SqRequest.login(mActivity, null, new SqHttpCallBackListener() {
            @Override
            public void onSuccess(String response) {
                // The ids are stored before the game hears of the login, so code reacting to
                // LoginCallback can already read them.
                LoginImpl.onLoginReply(response);
                loginCallback.onSuccess(response);
            }

            @Override
            public void onFailure(String error) {
                loginCallback.onFailure(error);
            }
        });
    }

    @Override
    public void DoInit() {
        SqRequest.init(mActivity, null, answer("DoInit"));
    }

    @Override
    public void Pay(String jsonStr) {
        try {
            JSONObject item = new JSONObject(jsonStr);
            Map<String, Object> params = new HashMap<String, Object>();
            Iterator<String> keys = item.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values keep their JSON type, so a number stays a number and a nested object
                // stays a JSONObject.
                params.put(key, item.get(key));
            }
            SqRequest.pay(mActivity, params, answer("PayCallback"));
        } catch (Exception e) {
            // Invalid JSON is reported as Error, and no request is sent.
            ToolActivity.Logger(e.toString());
            QYMainActivity.mQYMainActivity.DoCallBack("Error", false, e.toString());
        }
    }

    @Override
    public void Logout(String jsonStr) {
        // A reply with no ids: the logged-in ids are forgotten.
        LoginImpl.onLoginReply("{}");
        QYMainActivity.mQYMainActivity.DoCallBack("LogoutCallBack", true, "");
    }

    @Override
    public String UploadUserData(String jsonStr) {
        // The game's names for the role, as the other adapters read them, become the Sq names.
        String[][] names = {{"ActorID", SqSharedPreUtil.ROLE_ID}, {"ActorName", SqSharedPreUtil.ROLE_NAME},
                {"ActorLevel", SqSharedPreUtil.ROLE_LEVEL}, {"SID", SqSharedPreUtil.ROLE_ZONE_ID},
                {"ServerName", SqSharedPreUtil.ROLE_ZONE_NAME}};
        try {
            // Each game key found is copied under its Sq name, and the original key stays. For
            // example, {"ActorID":7,"SID":2} gains ROLE_ID 7 and ROLE_ZONE_ID 2.
            JSONObject item = new JSONObject(jsonStr);
            for (String[] name : names) {
                if (item.has(name[0])) {
                    item.put(name[1], item.get(name[0]));
                }
            }
            jsonStr = item.toString();
        } catch (Exception e) {
            // On invalid JSON the original text is saved unchanged, and the upload still runs.
            ToolActivity.Logger(e.toString());
        }
        SqSharedPreUtil.saveUserInfo(jsonStr);
        // Params are null, and the upload is made right after the role is saved.
        SqRequest.uploadInfo(mActivity, null, answer("UploadUserData"));
        // The result comes back through the UploadUserData callback, so the returned value is
        // always empty.
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // QYMainActivity.mActivity must be set before this runs.
        mActivity = QYMainActivity.mActivity;
        SqSharedPreUtil.init(mActivity);
        SqSharedPreUtil.savePhoneInfo(mActivity);
    }
}
