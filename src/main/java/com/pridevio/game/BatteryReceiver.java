package com.pridevio.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.json.JSONObject;

/**
 * Registered by QYMainActivity.StartListenerBattery: every battery change goes to the game as
 * "Battery" with the charge in percent.
 */
public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras read as level 0 of scale 100, which gives 0 percent.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        try {
            JSONObject jo = new JSONObject();
            // Scaled to percent with integer division: level 45 of scale 50 gives 90. A scale of 0
            // throws, and the catch below logs it.
            jo.put("level", level * 100 / scale);
            QYMainActivity.mQYMainActivity.DoCallBack("Battery", true, jo.toString());
        } catch (Exception e) {
            ToolActivity.Logger(e.toString());
        }
    }
}
