/*
 * Keeps one process-wide SharedPreferences file, "sq_sdk_info", in a static field and uses it to
 * cache device details and the most recent role data. The numbered steps give the expected order:
 * get the instance, save phone info, save role info, then read. Until the field is set, the save
 * methods do nothing and the device getters return live Build or SqTool values. In the same state
 * the role getters return "0", and getUserInfo and getUserData return null. Role data arrives as
 * JSON, passes through getJsonValue and is stored as strings. It is then read back either as a
 * GameInfo or as a JSON string for requests.
 */
package com.dratalix.sdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dratalix.sdk.bean.GameInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SqSharedPreUtil {

    /**
     * Shared static state: once set by init or getInstance it is never replaced, so the first
     * non-null context decides which instance is used.
     */
    private static SharedPreferences sharedPreferences;

    //手机型号信息
    private static String SQ_Phone_Brand = "brand";//手机厂商
    private static String SQ_Phone_Model = "model";//手机型号
    private static String SQ_Phone_Version = "version";//手机系统版本
    private static String SQ_Phone_SdkInit = "sdkInit";//手机SDK版本号
    private static String SQ_Phone_Imei = "imei";//手机imei
    private static String SQ_Phone_RandomId = "randomId";//生成的随机id
    private static String SQ_Phone_NetType = "netType";//wifi or 4G
    private static String SQ_Phone_Mac = "mac";//网卡信息

    //用户数据
    public static String ROLE_ID = "roleId";                //角色ID
    public static String ROLE_NAME = "roleName";            //角色名称
    public static String ROLE_LEVEL = "roleLevel";          //角色等级
    public static String ROLE_ZONE_ID = "zoneId";        //区服ID
    public static String ROLE_ZONE_NAME = "zoneName";      //区服名称

    public static String ROLE_VIP = "vip";                  //角色VIP
    public static String ROLE_PARTY_NAME = "partyName";      //帮派名称
    public static String ROLE_BALANCE = "balance";            //角色余额

    /**
     * The event type is stored and read under the key "_id", both in incoming JSON and in
     * preferences. Its expected values are the three ROLE_TYPE_* constants below.
     */
    public static String ROLE_TYPE = "_id";                    //角色行为类型
    public static String ROLE_TIME_CREATE = "createTime";      //角色创建时间
    public static String ROLE_TIME_LEVELUP = "levelTime";      //角色升级时间

    public static String ROLE_TYPE_CREATE = "createRole";        //角色创建
    public static String ROLE_TYPE_ENTER_SEVER = "enterServer";  //角色登录
    public static String ROLE_TYPE_LEVEL_UP = "levelUp";        //角色升级

    /**
     * Does nothing if an instance already exists or the context is null.
     */
    public static void init(Context context) {
        if (sharedPreferences == null) {
            if (context != null)
                sharedPreferences = context.getSharedPreferences("sq_sdk_info", Context.MODE_PRIVATE);
        }
    }

    /**
     * 第一步：获取SharedPreferences实例
     */
    public static SharedPreferences getInstance(Context context) {
        // Returns null only when nothing is cached and no context is given. Otherwise it returns
        // the cached instance, creating it first if needed.
        if (sharedPreferences != null) {
            return sharedPreferences;
        } else if (context == null) {
            return null;
        }
        sharedPreferences = context.getSharedPreferences("sq_sdk_info", Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    /**
     * 第二步：保存手机型号信息
     */
    public static void savePhoneInfo(Activity activity) {
        // Silently skipped before initialisation, so the getters below keep doing live lookups.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(SQ_Phone_Brand, Build.MANUFACTURER);
            editor.putString(SQ_Phone_Model, Build.MODEL);
            editor.putString(SQ_Phone_Version, Build.VERSION.RELEASE);
            editor.putInt(SQ_Phone_SdkInit, Build.VERSION.SDK_INT);
            editor.putString(SQ_Phone_Imei, SqTool.getImei(activity));
            editor.putString(SQ_Phone_Mac, SqTool.getMac(activity));
            // Here the preferences are passed to SqTool.getRandomId, while getPhoneRandomId calls
            // the one-argument form as its default.
            editor.putString(SQ_Phone_RandomId, SqTool.getRandomId(activity, sharedPreferences));
            editor.putString(SQ_Phone_NetType, SqTool.getNetType(activity));
            // commit writes to disk synchronously before returning.
            editor.commit();
        }
    }

    public static String getPhoneBrand() {
        // The stored value is preferred. The live Build value is used both when no preferences
        // exist and when the key was never saved.
        return (sharedPreferences == null) ? Build.MANUFACTURER : sharedPreferences.getString(SQ_Phone_Brand, Build.MANUFACTURER);
    }

    public static String getPhoneModel() {
        return (sharedPreferences == null) ? Build.MODEL : sharedPreferences.getString(SQ_Phone_Model, Build.MODEL);
    }

    public static String getPhoneVersion() {
        return (sharedPreferences == null) ? Build.VERSION.RELEASE : sharedPreferences.getString(SQ_Phone_Version, Build.VERSION.RELEASE);
    }

    public static int getPhoneSdkInit() {
        return (sharedPreferences == null) ? Build.VERSION.SDK_INT : sharedPreferences.getInt(SQ_Phone_SdkInit, Build.VERSION.SDK_INT);
    }

    public static String getPhoneImei(Context activity) {
        // Java evaluates the default argument eagerly, so SqTool.getImei runs on every call even
        // when a stored value exists. The same holds for the mac, random id and net type getters.
        return sharedPreferences == null ? SqTool.getImei(activity) : sharedPreferences.getString(SQ_Phone_Imei, SqTool.getImei(activity));
    }

    public static String getPhoneMac(Context activity) {
        return (sharedPreferences == null) ? SqTool.getMac(activity) : sharedPreferences.getString(SQ_Phone_Mac, SqTool.getMac(activity));
    }

    public static String getPhoneRandomId(Context activity) {
        return (sharedPreferences == null) ? SqTool.getRandomId(activity) : sharedPreferences.getString(SQ_Phone_RandomId, SqTool.getRandomId(activity));
    }

    public static String getPhoneNetType(Activity activity) {
        return (sharedPreferences == null) ? SqTool.getNetType(activity) : sharedPreferences.getString(SQ_Phone_NetType, SqTool.getNetType(activity));
    }

    //第三步：保存用户角色相关数据
    public static void saveUserInfo(String jsonInfo) {
        // Each call overwrites the whole stored role record, and keys missing from the JSON are
        // stored as "". If parsing fails, the editor is never committed and the previous record
        // stays.
        if (sharedPreferences != null) {
            JSONObject json;
            try {
                json = new JSONObject(jsonInfo);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(ROLE_TYPE, getJsonValue(json, ROLE_TYPE));
                editor.putString(ROLE_ID, getJsonValue(json, ROLE_ID));
                editor.putString(ROLE_NAME, getJsonValue(json, ROLE_NAME));
                editor.putString(ROLE_LEVEL, getJsonValue(json, ROLE_LEVEL));
                editor.putString(ROLE_ZONE_ID, getJsonValue(json, ROLE_ZONE_ID));
                editor.putString(ROLE_ZONE_NAME, getJsonValue(json, ROLE_ZONE_NAME));
                editor.putString(ROLE_VIP, getJsonValue(json, ROLE_VIP));
                editor.putString(ROLE_PARTY_NAME, getJsonValue(json, ROLE_PARTY_NAME));
                editor.putString(ROLE_BALANCE, getJsonValue(json, ROLE_BALANCE));
                editor.putString(ROLE_TIME_CREATE, getJsonValue(json, ROLE_TIME_CREATE));
                editor.putString(ROLE_TIME_LEVELUP, getJsonValue(json, ROLE_TIME_LEVELUP));
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //过滤每个参数
    public static String getJsonValue(JSONObject json, String key) {
        // getString turns numbers into text. A missing key throws, and the empty catch leaves the
        // value as "", which is logged below.
        String temp = "";
        try {
            temp = json.getString(key);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(temp)) {
            SqLog.d("上传角色信息失败： " + key + " 没有传递或者值为空");
        }
        // Timestamps keep only their first ten characters. For example, "1234567890123" in
        // milliseconds becomes "1234567890"; values of ten characters or fewer are unchanged.
        if (key.equals(ROLE_TIME_CREATE) || key.equals(ROLE_TIME_LEVELUP)) {//时间戳只保留前10位
            if (temp.length() > 10) {
                temp = temp.substring(0, 10);
            }
        }
        return temp;
    }

    //第四步：读取用户角色相关数据
    public static GameInfo getUserInfo() {
        // Absent keys default to "0". The map is turned into JSON and passed to GameInfo, so its
        // getters apply their own fallbacks on top, and a stored "" becomes "0" or the current
        // time there.
        if (sharedPreferences == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>(100);

        params.put(ROLE_TYPE, sharedPreferences.getString(ROLE_TYPE, "0"));
        params.put(ROLE_ID, sharedPreferences.getString(ROLE_ID, "0"));
        params.put(ROLE_NAME, sharedPreferences.getString(ROLE_NAME, "0"));
        params.put(ROLE_LEVEL, sharedPreferences.getString(ROLE_LEVEL, "0"));
        params.put(ROLE_ZONE_ID, sharedPreferences.getString(ROLE_ZONE_ID, "0"));
        params.put(ROLE_ZONE_NAME, sharedPreferences.getString(ROLE_ZONE_NAME, "0"));
        params.put(ROLE_VIP, sharedPreferences.getString(ROLE_VIP, "0"));
        params.put(ROLE_PARTY_NAME, sharedPreferences.getString(ROLE_PARTY_NAME, "0"));
        params.put(ROLE_BALANCE, sharedPreferences.getString(ROLE_BALANCE, "0"));
        params.put(ROLE_TIME_CREATE, sharedPreferences.getString(ROLE_TIME_CREATE, "0"));
        params.put(ROLE_TIME_LEVELUP, sharedPreferences.getString(ROLE_TIME_LEVELUP, "0"));
        return new GameInfo(new JSONObject(params).toString());

    }

    public static String getStringValue(String key, String defaultStr) {
        // An empty default is replaced by "0". An empty key, or no preferences instance, returns
        // that default without a lookup.
        defaultStr = TextUtils.isEmpty(defaultStr) ? "0" : defaultStr;
        return (TextUtils.isEmpty(key) || sharedPreferences == null) ? defaultStr : sharedPreferences.getString(key, defaultStr);
    }

    public static String getRoleZoneName() {
        return sharedPreferences == null ? "0" : sharedPreferences.getString(ROLE_ZONE_NAME, "0");
    }

    public static String getRoleZoneId() {
        return (sharedPreferences == null) ? "0" : sharedPreferences.getString(ROLE_ZONE_ID, "0");
    }

    public static String getRoleLevel() {
        return sharedPreferences == null ? "0" : sharedPreferences.getString(ROLE_LEVEL, "0");
    }

    public static String getRoleName() {
        return (sharedPreferences == null) ? "0" : sharedPreferences.getString(ROLE_NAME, "0");
    }

    public static String getRoleId() {
        return (sharedPreferences == null) ? "0" : sharedPreferences.getString(ROLE_ID, "0");
    }

    /**
     * Only flag 0 adds the extended fields; every other flag value gives the same four-field JSON
     * as flag 1.
     */
    public static String getUserData(int flag) {
        if (sharedPreferences == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>(100);

        params.put(ROLE_NAME, sharedPreferences.getString(ROLE_NAME, "0"));
        params.put(ROLE_LEVEL, sharedPreferences.getString(ROLE_LEVEL, "0"));
        params.put(ROLE_ZONE_ID, sharedPreferences.getString(ROLE_ZONE_ID, "0"));
        params.put(ROLE_ZONE_NAME, sharedPreferences.getString(ROLE_ZONE_NAME, "0"));
        if (flag == 0) {
            String typeStr = sharedPreferences.getString(ROLE_TYPE, "0");
            // Mapping: "createRole" gives 1, "levelUp" gives 2, and anything else gives 0,
            // including "enterServer" and the "0" default. The value goes into the JSON as a
            // number, not a string.
            int typeInt = 0;//角色事件类型，1创建角色、2升级角色
            if (typeStr.equals(SqSharedPreUtil.ROLE_TYPE_CREATE)) {
                typeInt = 1;
            } else if (typeStr.equals(SqSharedPreUtil.ROLE_TYPE_LEVEL_UP)) {
                typeInt = 2;
            }
            params.put(ROLE_TYPE, typeInt);
            params.put(ROLE_ID, sharedPreferences.getString(ROLE_ID, "0"));
            params.put(ROLE_VIP, sharedPreferences.getString(ROLE_VIP, "0"));
            params.put(ROLE_PARTY_NAME, sharedPreferences.getString(ROLE_PARTY_NAME, "0"));
            params.put(ROLE_BALANCE, sharedPreferences.getString(ROLE_BALANCE, "0"));
        }
        return new JSONObject(params).toString();
    }
}
