// Stand-in for the Hoolai FastSdk sign-in and billing platform (a service that is not rebuilt).
package com.hoolai.open.fastaccess.channel;

public interface ExitCallback {
    void onExitSuccess(String msg);

    void onCustomExit(String msg);
}
