// Stand-in for the Hoolai FastSdk sign-in and billing platform (a service that is not rebuilt).
package com.hoolai.open.fastaccess.channel;

public interface PayCallback {
    void onSuccess(String msg);

    void onFail(String msg);
}
