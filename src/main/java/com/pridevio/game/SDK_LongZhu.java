/*
 * Adapts a web-view login and payment SDK to the game's SDK_Interface. Game requests such as
 * Login, Pay, Logout and UploadUserData become WebViewSDK calls. Their results come back as
 * EventBus events to onMessageEvent, which forwards them to QYMainActivity.DoCallBack under names
 * like LoginCallback and PayCallback. onCreate must run first: it copies the context and activity
 * references from QYMainActivity statics, initialises the SDK and analytics, registers for events
 * and starts a login. The lifecycle hooks pass resume and pause to the analytics agents, and
 * onDestroy unregisters and removes the floating menu.
 */
package com.pridevio.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;
import com.pritario.webviewsdklib.WebViewSDK;
import com.pritario.webviewsdklib.common.EventParam;
import com.pritario.webviewsdklib.common.PayResult;
import com.pritario.webviewsdklib.floatmenu.FloatLogoMenu;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SDK_LongZhu implements SDK_Interface {

    /**
     * Built lazily by showFloat on the first successful login and reused afterwards. It is hidden
     * on logout and set back to null by destroyFloat.
     */
    private FloatLogoMenu mFloatMenu; //悬浮球

    /**
     * Read only by DoInit, where 0 reports success.
     */
    private int iniStatus = 0;//SDK的初始状态
    /**
     * These three stay null until onCreate copies them, so every method that uses them must run
     * after onCreate.
     */
    private Context mContext = null;
    private Activity mActivity = null;
    private QYMainActivity mQYMainActivity = null;

    /**
     * Uses independent ifs keyed on the event type, and types other than the three handled here
     * are ignored. For the login type a null payload is reported as a failed login, and a non-null
     * one shows the floating menu and passes the user info text to the game.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventParam event) {
        // 请在主线程中运行
        // 事件委托的回调处理必须在主线程中运行。

        if (event.getType() == 10006) {
            String userInfoStr = (String) event.getArgs();
            if (userInfoStr != null) {
                showFloat();
                ToolActivity.Logger("登录回调");
                try {
                    mQYMainActivity.DoCallBack("LoginCallback", true, userInfoStr);
                } catch (Exception e) {
                    ToolActivity.Logger(e.toString());
                    mQYMainActivity.DoCallBack("Error", false, e.toString());
                }

            } else {
                mQYMainActivity.DoCallBack("LoginCallback", false, "");
            }
        }


        // A logout always reports success with an empty payload after hiding the floating menu;
        // there is no failure branch.
        if (event.getType() == 10007) {
            hideFloat();
            ToolActivity.Logger("退出登录回调");
            mQYMainActivity.DoCallBack("LogoutCallBack", true, "");
        }


        if (event.getType() == 10008) {
            ToolActivity.Logger("支付回调");
            // The game receives payResult.toString() as the payload; a null result is reported as
            // a failed payment.
            PayResult payResult = (PayResult) event.getArgs();
            if (payResult != null) {
                try {
                    mQYMainActivity.DoCallBack("PayCallback", true, payResult.toString());
                } catch (Exception e) {
                    ToolActivity.Logger(e.toString());
                    mQYMainActivity.DoCallBack("Error", false, e.toString());
                }
            } else {
                mQYMainActivity.DoCallBack("PayCallback", false, "");
            }
        }
    }

    /**
     * Only opens the SDK login with a fixed game id and package. The outcome arrives later through
     * onMessageEvent, not as a return value.
     */
    @Override
    public void Login(String jsonStr) {
        String gameid = "YOUR_APP_ID";
        String pkg = "zzylsy";
        WebViewSDK.Login(this.mContext, gameid, pkg);
        String logstr = String.format("请求登录:gameid=%s,pkg=%s",gameid,pkg);
        ToolActivity.Logger(logstr);
    }

    @Override
    public void DoInit() {
        // Example: iniStatus 0 gives DoCallBack("DoInit", true, "0"), and a nonzero status N gives
        // false with "N".
        mQYMainActivity.DoCallBack("DoInit", (iniStatus == 0), iniStatus + "");
    }

    @Override
    public void Pay(String jsonStr) {
        ToolActivity.Logger("请求支付");
        try {
            JSONObject item = new JSONObject(jsonStr);
            String uid = item.getInt("uid") + "";//当前用户的uid
            // Amount is divided by 100 as a double, so Amount 600 becomes "6.0". uid and SID are
            // read as ints, so a missing or non-numeric value throws JSONException, which is
            // reported through the Error callback.
            String fee = (item.getDouble("Amount") / 100) + "";//充值金额
            String goods = item.getString("ItemName");
            String sid = item.getInt("SID") + "";//当前角色所在的 serverId
            String attach = item.getString("attach");

            WebViewSDK.Pay(this.mContext, uid, fee, goods, sid, attach);

            String logstr = String.format("请求支付:uid=%s,fee=%s,goods=%s,sid=%s,attach=%s",uid,fee,goods,sid,attach);
            ToolActivity.Logger(logstr);
        } catch (Exception e) {
            ToolActivity.Logger(String.format("请求支付发生错误：%s", e.toString()));
            mQYMainActivity.DoCallBack("Error", false, e.toString());
        }
    }

    @Override
    public void Logout(String jsonStr) {
        ToolActivity.Logger("请求登出");
        // The SDK logout runs on the UI thread, and its result arrives later as a logout event.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewSDK.Logout(mContext);
                ToolActivity.Logger("请求登出");
            }
        });
    }

    @Override
    public String UploadUserData(final String jsonStr) {
        ToolActivity.Logger("上报数据");
        try {
            JSONObject item = new JSONObject(jsonStr);
            String _id = item.getString("_id");
            String sid = item.getString("zoneId");

            switch (_id) {
                case "enterServer":
                    String roleid = item.getString("ActorID");
                    String rolename = item.getString("ActorName");
                    WebViewSDK.LoginReport(mContext, sid, roleid, rolename);  //登录上报
                    ToolActivity.Logger(String.format("请求登录上报：sid=%s,roleid=%s,rolename=%s",sid, roleid, rolename));
                    break;
            }
            return null;
        } catch (Exception e) {
            mQYMainActivity.DoCallBack("error", false, e.toString());
            ToolActivity.Logger(String.format("请求上报发生错误：%s", e.toString()));
            return e.toString();
        }
    }

    @Override
    public void SetUserListener() {
    }

    @Override
    public String ExecCmd(String funcName, String jsonStr) {
        return null;
    }

    //*********************************************************以上为外放接口，以下为活动回调********************************************************************//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ToolActivity.Logger("龙珠SDK初始化开始");
        // QYMainActivity must have set these statics before this runs, or the SDK gets a null
        // context.
        mContext = QYMainActivity.mContext;
        mQYMainActivity = QYMainActivity.mQYMainActivity;
        mActivity = QYMainActivity.mActivity;
        WebViewSDK.initWithAppIdAndChannelId(mContext, "YOUR_APP_ID", "YOUR_CHANNEL_ID");

        TeaAgent.init(TeaConfigBuilder.create(mQYMainActivity)
                .setAppName("zzylsy")
                .setChannel("zzylsy")
                .setAid(150304)
                .createTeaConfig()
        );

        //初始化事件委托
        EventBus.getDefault().register(this); // 注册eventbus
        // EventBus is registered just before this login starts, so its result event is not missed.
        // A login can therefore complete without the game ever calling Login.
        WebViewSDK.Login(mContext, "YOUR_APP_ID", "zzylsy");
        WebViewSDK.setLogoutWithLoginPage(mContext, true, true);//注销登录后 是否显示登录页

        ToolActivity.Logger("龙珠SDK初始化结束");
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
        // Resume and pause go to both analytics agents, keeping each one's session start and end
        // paired.
        DCTrackingAgent.resume(mContext);

        //抖音
        TeaAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        DCTrackingAgent.pause(mContext);

        //抖音
        TeaAgent.onPause(mContext);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Unregistering stops further onMessageEvent calls once the activity is gone, and the
        // floating menu is then removed.
        EventBus.getDefault().unregister(this); // 反注册EventBus
        destroyFloat();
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
        ToolActivity.Logger("onKeyDown:" + keycode);

        // Only the back key is handled: it reports the keycode to the game and shows an exit
        // confirmation. Returning true consumes the key, so the default back handling does not
        // close the activity. Other keys return false and keep their default handling.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            mQYMainActivity.DoCallBack("OnKeyDown_Native", true, String.valueOf(keycode));
            ToolActivity.Logger(String.format("Android ONKeyDown:keycode=%s", String.valueOf(keycode)));

            AlertDialog.Builder dialog = new AlertDialog.Builder(QYMainActivity.mContext)
                    .setTitle("退出游戏")
                    .setMessage("您确定要退出游戏么?")
                    .setPositiveButton(
                            "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming ends the activity and the whole process, while
                                    // cancel only closes the dialog.
                                    exitGame();
                                }
                            }).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            //显示对话框
            dialog.show();

            return true;
        }
        return false;
    }

    /**
     * 退出游戏
     * 结束主Activity并kill掉当前进程
     */
    private void exitGame() {
        // The activity is finished before the process is killed.
        QYMainActivity.mActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void showFloat() {
        // Posted to the UI thread because the menu is a view. The first call only builds it
        // through setDefault, and later calls show the existing menu.
        mQYMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFloatMenu == null){
                    mFloatMenu = new FloatLogoMenu.Builder().setDefault(mActivity);
                }else {
                    mFloatMenu.show();
                }
            }
        });
    }

    public void hideFloat() {
        mQYMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding before any menu exists, e.g. a logout before the first login, does
                // nothing.
                if(mFloatMenu != null) {
                    mFloatMenu.hide();
                }
            }
        });

    }

    /**
     * 销毁悬浮球
     */
    public void destroyFloat() {
        if(mFloatMenu != null) {
            mFloatMenu.destoryFloat();
        }
        // Resetting to null means a later showFloat builds a new menu instead of showing the
        // destroyed one.
        mFloatMenu = null;
    }

}
