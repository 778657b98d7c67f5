// Stand-in for the Hoolai FastSdk sign-in and billing platform (a service that is not rebuilt).
package com.hoolai.open.fastaccess.channel.callback;

public interface CommonCallback {
    void process(int functionCode, boolean success, Object... result);
}
