// Stand-in for the Hoolai FastSdk sign-in and billing platform (a service that is not rebuilt): it
// answers at once with an account it keeps; a payment stays unpaid unless a test's own call sets it
// paid. The channel, its special function codes and their results come from a test's own calls.
package com.hoolai.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.hoolai.open.fastaccess.channel.callback.CommonCallback;
import com.hoolai.open.fastaccess.channel.callback.LoginCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastSdk {
    private static final UserLoginResponse ACCOUNT = new UserLoginResponse(10001L, "stand-in-token", "hulai", "hulai-10001");
    private static ChannelInfo channelInfo = new ChannelInfo(1, "hulai", "hulai_bi");
    private static Map<Integer, String> specialFunctionCodes = new HashMap<Integer, String>();
    private static boolean specialFunctionSuccess;
    private static Object[] specialFunctionResult = new Object[0];
    private static final List<Object[]> invokedFunctions = new ArrayList<Object[]>();
    private static boolean paid;
    private static boolean customExit;
    private static String initFailure;
    private static LoginCallback loginCallback;
    private static Map<String, String> userExtData;

    /** A test's own call: the channel and the special function codes that it lists. */
    public static void setChannel(ChannelInfo info, Map<Integer, String> codes) {
        channelInfo = info;
        specialFunctionCodes = codes;
    }

    /** A test's own call: what invokeSpecialFunction hands to a CommonCallback passed last. */
    public static void setSpecialFunctionResult(boolean success, Object... result) {
        specialFunctionSuccess = success;
        specialFunctionResult = result;
    }

    /** A test's own call: payments succeed. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** A test's own call: exit asks for the game's own dialog. */
    public static void setCustomExit(boolean isCustomExit) {
        customExit = isCustomExit;
    }

    /** A test's own call: init fails with this reason (null: it succeeds). */
    public static void setInitFailure(String reason) {
        initFailure = reason;
    }

    /** What setUserExtData was last given. */
    public static Map<String, String> getUserExtData() {
        return userExtData;
    }

    /** Each invokeSpecialFunction call: its code, then its arguments. */
    public static List<Object[]> getInvokedFunctions() {
        return invokedFunctions;
    }

    public static void onCreate(Activity activity, InitCallback callback) {
        if (initFailure != null) {
            callback.onInitFail(initFailure);
            return;
        }
        callback.onInitSuccess(channelInfo.toJson());
    }

    public static void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public static void login(Context context, Object customParams) {
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(ACCOUNT);
        }
    }

    public static void logout(Context context, Object customParams) {
        if (loginCallback != null) {
            loginCallback.onLogout();
        }
    }

    public static void pay(Activity activity, PayParams payParams, PayCallback callback) {
        if (paid) {
            callback.onSuccess(payParams.toString());
        } else {
            callback.onFail("unpaid");
        }
    }

    public static void setUserExtData(Context context, Map<String, String> data) {
        userExtData = data;
    }

    public static ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public static Map<Integer, String> getSpecialFunctionCodes() {
        return specialFunctionCodes;
    }

    public static void invokeSpecialFunction(int code, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = code;
        System.arraycopy(args, 0, call, 1, args.length);
        invokedFunctions.add(call);
        if (args.length > 0 && args[args.length - 1] instanceof CommonCallback) {
            ((CommonCallback) args[args.length - 1]).process(code, specialFunctionSuccess, specialFunctionResult);
        }
    }

    public static void exit(Context context, Object customParams, ExitCallback callback) {
        if (customExit) {
            callback.onCustomExit("");
        } else {
            callback.onExitSuccess("");
        }
    }

    public static void onStart(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onStop(Context context) {
    }

    public static void onRestart(Context context) {
    }

    public static void onDestroy(Context context) {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public static void onConfigurationChanged(Context context, Configuration newConfig) {
    }

    public static void onSaveInstanceState(Bundle outState) {
    }

    public static void onBackPressed() {
    }
}
