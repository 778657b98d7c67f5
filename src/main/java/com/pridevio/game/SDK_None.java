/*
 * Provides the default adapter, which answers the game without any platform. DoInit reports
 * success with "0". Login, Pay and Logout report failure with an empty payload. UploadUserData and
 * ExecCmd return "", and every lifecycle hook is empty. Other adapters extend it and override only
 * the calls their platform needs.
 */
package com.pridevio.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The fallback when no platform SDK is configured: init succeeds, every account or payment request
 * is answered with a failure, and the rest does nothing.
 */
public class SDK_None implements SDK_Interface {

    @Override
    public void Login(String jsonStr) {
        // The callback is sent during the call itself, before Login returns.
        QYMainActivity.mQYMainActivity.DoCallBack("LoginCallback", false, "");
    }

    @Override
    public void DoInit() {
        // Of the requests here, only init is reported as successful.
        QYMainActivity.mQYMainActivity.DoCallBack("DoInit", true, "0");
    }

    @Override
    public void Pay(String jsonStr) {
        QYMainActivity.mQYMainActivity.DoCallBack("PayCallback", false, "");
    }

    @Override
    public void Logout(String jsonStr) {
        // The name LogoutCallBack has a capital B, unlike LoginCallback and PayCallback, and the
        // game must match it exactly.
        QYMainActivity.mQYMainActivity.DoCallBack("LogoutCallBack", false, "");
    }

    @Override
    public String UploadUserData(String jsonStr) {
        return "";
    }

    @Override
    public void SetUserListener() {
    }

    @Override
    public String ExecCmd(String funcName, String jsonStr) {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Reports the key as not handled.
        return false;
    }
}
