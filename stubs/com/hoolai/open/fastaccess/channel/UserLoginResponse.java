// Stand-in for the Hoolai FastSdk sign-in and billing platform (a service that is not rebuilt):
// the signed-in account.
package com.hoolai.open.fastaccess.channel;

public class UserLoginResponse {
    private final Long uid;
    private final String accessToken;
    private final String channel;
    private final String channelUid;

    public UserLoginResponse(Long uid, String accessToken, String channel, String channelUid) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.channel = channel;
        this.channelUid = channelUid;
    }

    public Long getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelUid() {
        return channelUid;
    }
}
