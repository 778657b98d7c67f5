// Stand-in for the Hoolai FastSdk sign-in and billing platform (a service that is not rebuilt).
package com.hoolai.open.fastaccess.channel.callback;

import com.hoolai.open.fastaccess.channel.UserLoginResponse;

public interface LoginCallback {
    void onLoginFailed(String msg);

    void onLoginSuccess(UserLoginResponse userLoginResponse);

    void onLogout(Object... objects);
}
