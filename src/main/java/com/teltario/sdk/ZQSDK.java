/*
 * Singleton that the game drives to log in, pay and open web pages. initialize must run first: it
 * stores the context and app id in static fields used by doLogin, doPay, doOpenPage and showToast,
 * and starts binding the floating-view service. Login state is userinfo, so doLogin refuses when
 * it is set and doPay refuses when it is empty, while ZQJavascriptInterface sets and clears it
 * from the pages. Listeners passed to doLogin and doPay are held until a page reports back, and
 * onDestroy clears the state and the service.
 */
package com.teltario.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.teltario.sdk.bean.UserBean;
import com.teltario.sdk.listener.LoginListener;
import com.teltario.sdk.listener.LogoutListener;
import com.teltario.sdk.listener.PayListener;
import com.teltario.sdk.service.FloatViewService;
import com.teltario.sdk.task.GameCheckVersionTask;
import com.teltario.sdk.utils.Utils;

import java.text.MessageFormat;

public class ZQSDK {
    private static String TAG = "ZQSDK";
    public static Context mContent;
    public static String mAppId;
    /**
     * Set only by the connection callbacks, after binding completes; the show, hide and open-page
     * methods check it for null first.
     */
    public static FloatViewService mFloatViewService;

    public static final String SDK_VERSION = "1.0";

    /**
     * One connection is shared by the binds in initialize and bindservice.
     */
    private static final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "onServiceConnected: ");
            // The cast expects the binder handed back by FloatViewService's own
            // FloatViewServiceBinder.
            mFloatViewService = ((FloatViewService.FloatViewServiceBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected: ");
            mFloatViewService = null;
        }
    };


    private static final ZQSDK ourInstance = new ZQSDK();

    public static ZQSDK getInstance() {
        return ourInstance;
    }

    private ZQSDK() {
    }

    public UserBean userinfo;
    public LoginListener mLoginListener;
    public PayListener mPayListener;
    public LogoutListener mLogoutListener;

    /*
    sdk初始化，参数（application上下文、游戏id）
     */
    public void initialize(Context context, String appId) {

        mContent = context;
        mAppId = appId;
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears every WebView cookie so that pages start without an earlier session.
        cookieManager.removeAllCookie();

        //检查更新

        GameCheckVersionTask checkVersionTask = new GameCheckVersionTask();
        checkVersionTask.start();

        //启动浮动窗服务
        try {
            // BIND_AUTO_CREATE creates the service if needed, and the connection arrives later
            // through mServiceConnection; a failure is only logged, leaving mFloatViewService
            // null.
            mContent.bindService(new Intent(mContent, FloatViewService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /*
    登陆方法，该方法会打开登陆界面，登陆完成后回调LoginListener
     */
    public static void doLogin(final LoginListener listener) {
        // Already logged in: shows a toast and keeps the earlier listener.
        if (getInstance().userinfo != null) {
            showToast("用户已登录");
            return;
        }

        getInstance().mLoginListener = listener;

        Intent intent = new Intent(mContent, LoginActivity.class);
        // NEW_TASK is needed because mContent need not be an Activity; SINGLE_TOP reuses the login
        // screen when it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        mContent.startActivity(intent);


    }

    /*
    支付方法，该方法会打开支付h5页面，支付完成完成或者取消，会回调PayListener
    参数是游戏产品的各种信息
     */
    public static void doPay(String subject, float price, String cp_trade_out,
                             String server_num, String remark, PayListener payListener) {
        if (getInstance().userinfo == null) {
            showToast("用户未登录，请先登录");
            return;
        }

        // Replaces any earlier pay listener; the page's cancel call reaches it through
        // ZQJavascriptInterface.
        getInstance().mPayListener = payListener;

        UserBean mUserBean = getInstance().userinfo;

        // Each text field goes through Uri.encode so spaces or "&" cannot split the query; the
        // price uses pattern 0.###, so 6.5f gives "6.5", 10f gives "10", and at most three
        // decimals remain.
        String params = MessageFormat.format("?game_id={0}&server_num={1}&subject={2}&price={3,number,0.###}&cp_trade_out={4}&remark={5}&uid={6}", Uri.encode(mAppId), Uri.encode(server_num), Uri.encode(subject), price, Uri.encode(cp_trade_out), Uri.encode(remark), Uri.encode(mUserBean.getUid()));

        Intent intent = new Intent(mContent, H5WebViewActivity.class);
        intent.putExtra("url", "https://www.pay-sdk.example/index.php/Index/SdkPay/index.html");
        intent.putExtra("url_type", H5EnumClass.PAY_PAGE);
        intent.putExtra("params", params);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContent.startActivity(intent);
    }

    /*
    直接打开H5界面，参数（打开地址、参数、类型：1 支付页、2 个人中心页、3 礼包页、4 消息中心页、5 新游推荐页）
     */
    public static void doOpenPage(String openUrl, String params, int UrlType) {

        // Until the float service has connected, this does nothing and shows no message.
        if (mFloatViewService != null) {
            String tmp_params;
            // Empty params give "?game_id=" plus mAppId, while "a=1" gives "?a=1&game_id=" plus
            // mAppId.
            if (params.equals("")) {
                tmp_params = "game_id=" + mAppId;
            } else {
                tmp_params = params + "&game_id=" + mAppId;
            }

            Intent intent = new Intent(mContent, H5WebViewActivity.class);
            intent.putExtra("url", openUrl);
            intent.putExtra("params", "?" + tmp_params);
            intent.putExtra("url_type", UrlType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContent.startActivity(intent);
        }
    }

    //显示浮动窗
    public static void showFloatingView() {
        // The float appears only when the service is bound and a user is logged in.
        if (mFloatViewService != null && getInstance().userinfo != null) {
            mFloatViewService.showFloat();
        }
    }

    public static void hideFloatingView() {
        if (mFloatViewService != null) {
            mFloatViewService.hideFloat();
        }
    }

    /*
    设置注销回调，参数（注销回调）
     */
    public static void setLogoutListener(LogoutListener listener) {
        getInstance().mLogoutListener = listener;
    }

    /*
    绑定服务
     */
    public static void bindservice(Context curContent) {
        try {
            // Binds from another Context with the same connection, so a later connect overwrites
            // mFloatViewService.
            curContent.bindService(new Intent(curContent, FloatViewService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    public static LogoutListener getLogoutListener() {
        return getInstance().mLogoutListener;
    }

    /*
    弹toast
     */
    public static void showToast(String message) {
        Toast toast = Toast.makeText(mContent, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /*
    获取channelId
     */
    public static String getChannelId() {
        return MCPTool.getChannelId(mContent, null, "0");
    }

    /*
    获取应用版本号
     */
    public static String getAppVersion() {
        String appVersion = "1.0";
        // Before initialize, the fixed fallback "1.0" is returned.
        if (mContent == null) {
            Log.d(TAG, "getAppVersion_1: ");
        } else {
            Log.d(TAG, "getAppVersion_2: ");
            appVersion = Utils.getVersionName(mContent);
        }
        return appVersion;
    }

    /*
    程序退出销毁服务
     */
    public void onDestroy() {
        // All four pieces of login and listener state are cleared before the service is released.
        userinfo = null;
        mPayListener = null;
        mLoginListener = null;
        mLogoutListener = null;
        try {
            // If unbindService throws, for example when nothing was bound, destroyFloat is
            // skipped; the exception is swallowed and the finally block still nulls the service.
            mContent.unbindService(mServiceConnection);
            mFloatViewService.destroyFloat();
        } catch (Exception e) {

        } finally {
            mFloatViewService = null;
        }
    }

    /*
    注销
     */
    public void logout() {
        //调用进入游戏的logout
        if (mLogoutListener != null)
            mLogoutListener.onLogout();

        // Unlike the page's logout, this also clears WebView cookies and finishes no activity.
        CookieManager.getInstance().removeAllCookie();
        // getInstance() is this same singleton, so this clears the caller's own userinfo.
        getInstance().userinfo = null;

    }
}
