/*
 * Turns a JSON string describing one role event into eleven string fields and hands them out with
 * fallbacks, so callers never get null. Each field is read through SqSharedPreUtil.getJsonValue,
 * which gives "" for a missing key and cuts both timestamps to ten characters. Every getter except
 * the two time getters returns "0" for an empty value. The time getters instead fall back to the
 * current time in seconds. The three is-methods compare the type field with the ROLE_TYPE_*
 * constants, and SqSharedPreUtil.getUserInfo builds instances from stored preferences.
 */
package com.dratalix.sdk.bean;

import android.text.TextUtils;

import com.dratalix.sdk.tools.SqSharedPreUtil;

import org.json.JSONObject;

public class GameInfo {

    private String type;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String zoneId;
    private String zoneName;
    private String vip;
    private String partyName;
    private String balance;
    private String createTime;
    private String levelTime;

    /**
     * Null or empty input leaves every field null. getJsonValue catches its own errors, so the
     * catch here only sees a parse failure in the JSONObject constructor, which also leaves all
     * fields null.
     */
    public GameInfo(String jsonInfo) {
        if (!TextUtils.isEmpty(jsonInfo)) {
            try {
                JSONObject json = new JSONObject(jsonInfo);
                this.type = SqSharedPreUtil.getJsonValue(json, SqSharedPreUtil.ROLE_TYPE);
                this.roleId = SqSharedPreUtil.getJsonValue(json, SqSharedPreUtil.ROLE_ID);
                this.roleName = SqSharedPreUtil.getJsonValue(json, SqSharedPreUtil.ROLE_NAME);
                this.roleLevel = SqSharedPreUtil.getJsonValue(json, SqSharedPreUtil.ROLE_LEVEL);
                this.zoneId = SqSharedPreUtil.getJsonValue(json, SqSharedPreUtil.ROLE_ZONE_ID);
                this.zoneName = SqSharedPreUtil.getJsonValue(json, SqSharedPreUtil.ROLE_ZONE_NAME);
                this.vip = SqSharedPreUtil.getJsonValue(json, SqSharedPreUtil.ROLE_VIP);
                this.partyName = SqSharedPreUtil.getJsonValue(json, SqSharedPreUtil.ROLE_PARTY_NAME);
                this.balance = SqSharedPreUtil.getJsonValue(json, SqSharedPreUtil.ROLE_BALANCE);
                this.createTime = SqSharedPreUtil.getJsonValue(json, SqSharedPreUtil.ROLE_TIME_CREATE);
                this.levelTime = SqSharedPreUtil.getJsonValue(json, SqSharedPreUtil.ROLE_TIME_LEVELUP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The emptiness check guards the equals call against a null type. The type is read from the
     * key held in ROLE_TYPE, so any value other than the three known constants makes all three
     * predicates false.
     */
    public boolean isCreate() {
        return !TextUtils.isEmpty(this.type) && this.type.equals(SqSharedPreUtil.ROLE_TYPE_CREATE);
    }

    public boolean isEnterSever() {
        return !TextUtils.isEmpty(this.type) && this.type.equals(SqSharedPreUtil.ROLE_TYPE_ENTER_SEVER);
    }

    public boolean isLevelUp() {
        return !TextUtils.isEmpty(this.type) && this.type.equals(SqSharedPreUtil.ROLE_TYPE_LEVEL_UP);
    }

    public String getLevelTime() {
        // Falls back to Unix seconds: a clock of 1234567890123 ms gives "1234567890", the same
        // ten-digit form getJsonValue produces by truncation.
        return TextUtils.isEmpty(levelTime) ? String.valueOf(System.currentTimeMillis() / 1000) : levelTime;
    }

    public String getType() {
        // A missing type becomes "0", which matches none of the ROLE_TYPE_* constants.
        return TextUtils.isEmpty(type) ? "0" : type;
    }

    public String getRoleId() {
        return TextUtils.isEmpty(roleId) ? "0" : roleId;
    }

    public String getRoleName() {
        return TextUtils.isEmpty(roleName) ? "0" : roleName;
    }

    public String getRoleLevel() {
        return TextUtils.isEmpty(roleLevel) ? "0" : roleLevel;
    }

    public String getZoneId() {
        return TextUtils.isEmpty(zoneId) ? "0" : zoneId;
    }

    public String getZoneName() {
        return TextUtils.isEmpty(zoneName) ? "0" : zoneName;
    }

    public String getVip() {
        return TextUtils.isEmpty(vip) ? "0" : vip;
    }

    public String getPartyName() {
        return TextUtils.isEmpty(partyName) ? "0" : partyName;
    }

    public String getBalance() {
        return TextUtils.isEmpty(balance) ? "0" : balance;
    }

    public String getCreateTime() {
        return TextUtils.isEmpty(createTime) ? String.valueOf(System.currentTimeMillis() / 1000) : createTime;
    }

}
