// Stand-in for the Hoolai FastSdk sign-in and billing platform (a service that is not rebuilt).
package com.hoolai.open.fastaccess.channel;

public interface InitCallback {
    void onInitSuccess(String json);

    void onInitFail(String msg);
}
