// Stand-in for the Hoolai FastSdk sign-in and billing platform (a service that is not rebuilt).
package com.hoolai.open.fastaccess.channel;

public class PayParams {
    private String itemId;
    private String itemName;
    private int amount;
    private int count;
    private String callbackInfo;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    @Override
    public String toString() {
        return "itemId=" + itemId + "&itemName=" + itemName + "&amount=" + amount + "&count=" + count
                + "&callbackInfo=" + callbackInfo;
    }
}
