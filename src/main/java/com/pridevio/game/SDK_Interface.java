/*
 * Declares what every platform adapter must provide: game commands that each take a JSON string,
 * and one hook for each activity event that the host activity passes on.
 */
package com.pridevio.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * A platform SDK adapter: QYMainActivity hands it the game's commands and every lifecycle event.
 */
public interface SDK_Interface {
    void Login(String jsonStr);

    void DoInit();

    void Pay(String jsonStr);

    void Logout(String jsonStr);

    /**
     * Returns a string directly, whereas Login, Pay and Logout return nothing.
     */
    String UploadUserData(String jsonStr);

    void SetUserListener();

    /**
     * A general entry point, keyed by function name, for commands that the fixed methods don't
     * cover.
     */
    String ExecCmd(String funcName, String jsonStr);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onConfigurationChanged(Configuration newConfig);

    void onBackPressed();

    boolean onKeyDown(int keycode, KeyEvent event);
}
