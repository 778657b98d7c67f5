/*
 * Base callback with an empty default, overridden to react to logout.
 */
package com.teltario.sdk.listener;

public class LogoutListener {
    /**
     * 退出登录回调
     */
    public void onLogout() {
    }
}
