package com.dratalix.sdk.impl;

import com.dratalix.sdk.SqSubSdk;

import org.json.JSONObject;

/**
 * Keeps the ids of the login reply: userId is the player's ShouQu id, sdkUserId its sub SDK id.
 */
public class LoginImpl {
    private static String sqUid = "";

    public static String getSqUid() {
        return sqUid;
    }

    /** Reads the ids of a login reply; a reply that isn't JSON keeps none. */
    public static void onLoginReply(String reply) {
        JSONObject jo;
        try {
            jo = new JSONObject(reply);
        } catch (Exception e) {
            // An empty object makes both ids "" below, so an unreadable reply also clears the ids
            // of an earlier login.
            jo = new JSONObject();
        }
        // optString gives "" for a missing key, so a reply without userId leaves the id empty.
        sqUid = jo.optString("userId");
        SqSubSdk.setSubSdkId(jo.optString("sdkUserId"));
    }
}
