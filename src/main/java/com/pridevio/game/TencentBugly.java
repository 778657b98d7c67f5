package com.pridevio.game;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Crash reporting through Tencent Bugly, with the app id of AppConfig's buglyAppId line.
 */
public class TencentBugly {
    public static void InitBugly() {
        String appId = ToolActivity.GetAppConfig(QYMainActivity.mContext, "buglyAppId", "");
        // The app id is "" when buglyAppId is missing. The last argument turns off Bugly's debug
        // mode.
        CrashReport.initCrashReport(QYMainActivity.mContext.getApplicationContext(), appId, false);
        ToolActivity.Logger("Bugly init:" + appId);
    }
}
