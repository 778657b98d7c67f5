// Stand-in for the Hoolai FastSdk sign-in and billing platform (a service that is not rebuilt):
// the channel that the game is published on.
package com.hoolai.open.fastaccess.channel;

public class ChannelInfo {
    private final Integer productId;
    private final String channel;
    private final String biChannel;

    public ChannelInfo(Integer productId, String channel, String biChannel) {
        this.productId = productId;
        this.channel = channel;
        this.biChannel = biChannel;
    }

    public Integer getProductId() {
        return productId;
    }

    public String getChannel() {
        return channel;
    }

    String toJson() {
        return "{\"productId\":" + productId + ",\"channel\":\"" + channel + "\",\"biChannel\":\"" + biChannel + "\"}";
    }
}
