/*
 * Four static helpers build a parameter map for one server call each and post it with
 * SqHttpTool.postSq to a fixed endpoint, with the reply going to the caller's listener. Device
 * fields come from SqSharedPreUtil, which uses cached preferences when they exist and live lookups
 * otherwise. App fields come from SqTool and SqConfig. pay and uploadInfo also send
 * LoginImpl.getSqUid and role data from SqSharedPreUtil.getUserData. That role data is only
 * present after SqSharedPreUtil is initialised and saveUserInfo has run.
 */
package com.dratalix.sdk.tools;

import android.app.Activity;

import com.dratalix.sdk.SqSubSdk;
import com.dratalix.sdk.impl.LoginImpl;
import com.dratalix.sdk.inter.SqHttpCallBackListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 类似于http请求的工具类，用于与服务器数据交互
 */

public class SqRequest {
    //初始化
    public static void init(Activity act, Map<String, Object> params, SqHttpCallBackListener callBack) {
        // A null map is replaced with a new one; 100 is only the initial capacity. A map the
        // caller passes in is changed in place.
        if (params == null) {
            params = new HashMap<>(100);
        }
        // Each put replaces any caller value under the same key, so these device fields always win
        // over caller input.
        params.put("brand", SqSharedPreUtil.getPhoneBrand());
        params.put("imei", SqSharedPreUtil.getPhoneImei(act));
        params.put("mac", SqSharedPreUtil.getPhoneMac(act));
        params.put("model", SqSharedPreUtil.getPhoneModel());
        params.put("netType", SqSharedPreUtil.getPhoneNetType(act));
        params.put("randomId", SqSharedPreUtil.getPhoneRandomId(act));
        params.put("sdkVersion", "1.0");
        params.put("gameVersion", SqTool.getVersionName(act));
        params.put("packageId", SqConfig.instance(act).getAppID());
        params.put("thirdSdkVersion", SqConfig.instance(act).getSubSdkVerion());
        // Only init sends the app name and package name; login sends the same device fields
        // without them.
        params.put("subGameName", SqTool.getAppName(act));
        params.put("subPackName", SqTool.getPackageName(act));
        SqHttpTool.getInstance().postSq(act, "https://pubapi.sdk-host.example/api/init?sign=", params, callBack);
    }

    //登录
    public static void login(Activity act, Map<String, Object> params, SqHttpCallBackListener callBack) {
        if (params == null) {
            params = new HashMap<>(100);
        }
        params.put("brand", SqSharedPreUtil.getPhoneBrand());
        params.put("imei", SqSharedPreUtil.getPhoneImei(act));
        params.put("mac", SqSharedPreUtil.getPhoneMac(act));
        params.put("model", SqSharedPreUtil.getPhoneModel());
        params.put("netType", SqSharedPreUtil.getPhoneNetType(act));
        params.put("randomId", SqSharedPreUtil.getPhoneRandomId(act));
        params.put("sdkVersion", "1.0");
        params.put("gameVersion", SqTool.getVersionName(act));
        params.put("packageId", SqConfig.instance(act).getAppID());
        params.put("thirdSdkVersion", SqConfig.instance(act).getSubSdkVerion());
        SqHttpTool.getInstance().postSq(act, "https://pubapi.sdk-host.example/api/login?sign=", params, callBack);
    }

    //支付
    public static void pay(Activity act, Map<String, Object> params, SqHttpCallBackListener callBack) {
        if (params == null) {
            params = new HashMap<>(100);
        }
        params.put("packageId", SqConfig.instance(act).getAppID());
        params.put("userId", LoginImpl.getSqUid());
        // Flag 1 sends only role name, level, zone id and zone name. The value is null if
        // SqSharedPreUtil has no preferences instance.
        params.put("userData", SqSharedPreUtil.getUserData(1));//角色信息
        SqHttpTool.getInstance().postSq(act, "https://pubapi.sdk-host.example/api/pay?sign=", params, callBack);
    }

    //上传信息
    public static void uploadInfo(Activity act, Map<String, Object> params, SqHttpCallBackListener callBack) {
        if (params == null) {
            params = new HashMap<>(100);
        }
        params.put("packageId", SqConfig.instance(act).getAppID());
        params.put("randomId", SqSharedPreUtil.getPhoneRandomId(act));
        params.put("sdkVersion", "1.0");
        params.put("thirdSdkVersion", SqConfig.instance(act).getSubSdkVerion());
        params.put("userId", LoginImpl.getSqUid());
        // Unlike pay, this request also carries the sub-SDK's user id next to the SDK user id.
        params.put("sdkUserId", SqSubSdk.getSubSdkId());
        // Flag 0 adds the numeric event type, role id, vip, party name and balance to the four
        // base role fields.
        params.put("userData", SqSharedPreUtil.getUserData(0));//角色信息
        SqHttpTool.getInstance().postSq(act, "https://pubapi.sdk-host.example/api/player/upgrade?sign=", params, callBack);
    }

}
