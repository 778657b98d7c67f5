package com.dratalix.sdk;

/**
 * The player's id on the sub SDK, as the login reply gives it.
 */
public class SqSubSdk {
    /**
     * Empty until a login reply sets it; a reply without sdkUserId sets it back to "".
     */
    private static String subSdkId = "";

    public static String getSubSdkId() {
        return subSdkId;
    }

    public static void setSubSdkId(String id) {
        subSdkId = id;
    }
}
