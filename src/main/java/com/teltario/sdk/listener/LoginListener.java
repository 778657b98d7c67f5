/*
 * Empty default login callbacks; override onSuccess to receive the UserBean.
 */
package com.teltario.sdk.listener;

import com.teltario.sdk.bean.UserBean;

public class LoginListener {

    public void onFailure() {

    }

    public void onSuccess(UserBean user) {

    }
}
