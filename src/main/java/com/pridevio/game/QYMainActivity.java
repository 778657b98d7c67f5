/*
 * Hosts the Unity player as the app's main activity and connects it to a platform SDK chosen from
 * app config. Unity calls ExecCmd with a command name: splash hiding and the battery and signal
 * listeners are handled here, and all other commands go to the static sdkInterface. Results go
 * back through DoCallBack, which wraps them as JSON for the CSharpProxy given to SetProxy.
 * onCreate must run first, because it fills the static context fields, adds a white backing layer,
 * starts the splash sequence and then creates sdkInterface, which every overridden lifecycle
 * callback forwards to. The splash and backing layer hide only once the splash sequence has ended
 * and Unity has sent HideCustomSplash.
 */
package com.pridevio.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kurwa.splash.KurwaSplash;
import com.kurwa.splash.KurwaSplashFinishListener;
import com.unity3d.player.UnityPlayerActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Most state is static, so other classes can reach this activity, the SDK and the splash views
 * without a reference. A second onCreate overwrites these fields.
 */
public class QYMainActivity extends UnityPlayerActivity {
    private static final int HANDLER_SPLASH_TIPS = 2;
    /**
     * mContext and mActivity both point at the current activity once onCreate has run. Before that
     * they are null, and ExecCmd and the listener methods would throw.
     */
    public static Context mContext = null;
    public static Activity mActivity = null;
    public static CSharpProxy mProxy = null;
    public static QYMainActivity mQYMainActivity = null;
    /**
     * Set by CreateSDKInstance in onCreate. The lifecycle forwards and ExecCmd dereference it
     * without a null check, so they depend on onCreate having run.
     */
    static SDK_Interface sdkInterface = null;
    private static RelativeLayout mLayout = null;
    private static ImageView mImageView = null;
    /**
     * Asset paths for the splash image and the tips text. A missing image skips the custom splash
     * entirely; a missing tips file only skips the tip text.
     */
    private static final String CUSTOMUNITYSPLASHIMAGENAME = "custom_splash/splash.png";
    private static final String CUSTOMUNITYSPLASHTIPS = "custom_splash/tips.txt";
    private static final String CUSTOM2 = "custom_splash2";
    /**
     * Running count of tip changes. It is taken modulo the tip count, so it never needs resetting.
     */
    private static int mTipIndex = 0;
    private static TextView mTextView;
    private static Timer mTimer;
    /**
     * Loaded once from the tips asset on the first ChangeTips call, then reused. It is static, so
     * it survives a new activity instance.
     */
    private static String[] mTips;
    int m_initFlag = 0;
    BatteryReceiver batteryReceiver;
    TelephonyManager telephoneManager;
    PhoneStateListener phoneStateListener;
    private RelativeLayout mSuperbgLayout;
    /**
     * Built during field initialisation on the thread that creates the activity. Timer ticks
     * arrive from a background thread and are posted here, so ChangeTips runs on this handler's
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SPLASH_TIPS:
                    ChangeTips();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * True only while the custom splash layout is on screen and has not yet been asked to fade
     * out.
     */
    private boolean isCustomSplash = false;
    /**
     * Set when the splash sequence has finished: either the KurwaSplash finished or the ordinary
     * splash path was taken.
     */
    private boolean ksp_hasShowAll = false;
    /**
     * Set when Unity sends HideCustomSplash. Together with ksp_hasShowAll it gates
     * ExecuteHideCustomSplash.
     */
    private boolean ksp_closeFromCSharp = false;

    /**
     * Until this is called, DoCallBack only logs its results and nothing reaches Unity.
     */
    public void SetProxy(CSharpProxy proxy) {
        mProxy = proxy;
    }

    ///实现Unity的调用方法
    public String ExecCmd(String funcName, String jsonStr) {
        //打印输出当前调用信息
        String logStr = "SDK 调用：" + funcName + "  |参数：" + jsonStr + "  |Context getPackageName:" + mContext.getPackageName() + "  |Activity getPackageName:" + mActivity.getPackageName() + "  |线程ID:" + mActivity.getMainLooper() + "  |Context getClass_getName:" + mContext.getClass().getName() + "  |(Context)Activity getClass_getName:" + mActivity.getClass().getName() + "  |Context toString:" + mContext.toString() + "  |(Context)Activity toString" + mActivity.toString();
        Logger(logStr);

        // Each command returns an empty string except UploadUserData and unknown names, which
        // return the SDK's answer. A null funcName throws a NullPointerException, because this is
        // a switch on a String.
        String result = "";
        switch (funcName) {
            case "HideCustomSplash":
                // The flag is set before the attempt, so if the splash sequence is still running,
                // the hide happens later when it finishes.
                ksp_closeFromCSharp = true;
                ExecuteHideCustomSplash();
                return result;
            case "StartListenerBattery":
                StartListenerBattery();
                return result;
            case "StartListenMobNetwork":
                StartListenMobNetwork();
                return result;
            //下面是真正进行SDK操作的函数
            case "DoInit":
                DoInit();
                return result;
            case "SetUserListener":
                SetUserListener();
                return result;
            case "Login":
                Login(jsonStr);
                return result;
            case "Logout":
                Logout(jsonStr);
                return result;
            case "Pay":
                Pay(jsonStr);
                return result;
            case "UploadUserData":
                result = UploadUserData(jsonStr);
                return result;
            default:
                // Any name not listed above is passed unchanged to the platform SDK, and its
                // return value goes straight back to Unity.
                result = sdkInterface.ExecCmd(funcName, jsonStr);
                return result;
        }
    }

    ///实现上传用户数据的方法
    private String UploadUserData(String jsonStr) {
        return sdkInterface.UploadUserData(jsonStr);
    }

    ///实现Unity的支付方法
    private void Pay(String jsonStr) {
        sdkInterface.Pay(jsonStr);
    }

    ///实现Unity的注销方法
    private void Logout(String jsonStr) {
        sdkInterface.Logout(jsonStr);
    }

    ///实现Unity的登录方法
    private void Login(String jsonStr) {
        sdkInterface.Login(jsonStr);
    }

    private void SetUserListener() {
        sdkInterface.SetUserListener();
    }

    /// 初始化平台SDK
    private void DoInit() {
        sdkInterface.DoInit();
    }


    //Unity的回调函数
    public void DoCallBack(String funcName, Boolean isSuccess, String jsonStr) {
        // Example: DoCallBack("Login", true, "{\"id\":1}") sends IsSuccess "true" and JsonStr as
        // an escaped string, not a nested object, so Unity must parse JsonStr again. isSuccess
        // must not be null, because its toString is called.
        Map<String, String> d = new HashMap<String, String>();
        d.put("IsSuccess", isSuccess.toString());
        d.put("JsonStr", jsonStr);

        JSONObject obj = new JSONObject(d);
        // With no proxy set, the result is only logged.
        if (mProxy != null) {
            mProxy.Proxy(funcName, obj.toString());
        }

        //输出日志
        String logStr = "SDK 回调:" + funcName + "--" + (isSuccess ? "true" : "false") + "--" + obj.toString();
        Logger(logStr);
    }

    ///日志输出
    public static void Logger(String str) {
        // Every log line from this class uses the package name as its tag at info level.
        Log.i("com.pridevio.game", str);
    }

    //开启监听手机网络强度
    public void StartListenMobNetwork() {
        //电话
        telephoneManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Captured by the listener below and looked up only once, when listening starts.
        ConnectivityManager connectManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Turns off any earlier listener first, so repeated calls leave only one active listener.
        if (phoneStateListener != null) {
            telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                try {
                    int signalLevel = 0; //信号强度值
                    int geNum = 0; //信号强度呈现的格数
                    String xType = "unknow"; //信号类型

                    // If there is no active network, the exception this raises is swallowed below
                    // and no callback is sent for that change.
                    NetworkInfo net = connectManager.getActiveNetworkInfo();
                    int netType = net.getType(); //获取网络类型
                    // Network types that are neither mobile nor Wi-Fi keep the defaults: "unknow",
                    // level 0 and zero bars.
                    switch (netType) {
                        case ConnectivityManager.TYPE_MOBILE:
                        case ConnectivityManager.TYPE_MOBILE_DUN:
                        case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        case ConnectivityManager.TYPE_MOBILE_MMS:
                        case ConnectivityManager.TYPE_MOBILE_SUPL:
                            int tType = telephoneManager.getNetworkType(); //连接类型
                            switch (tType) {
                                case TelephonyManager.NETWORK_TYPE_1xRTT: //7
                                    xType = "2g";
                                    // CDMA reports its level in dBm.
                                    signalLevel = signalStrength.getCdmaDbm();
                                    break;
                                case TelephonyManager.NETWORK_TYPE_CDMA: //4
                                    xType = "2g";
                                    signalLevel = signalStrength.getCdmaDbm();
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EDGE: //2
                                    xType = "2g";
                                    // GSM strength in ASU converted to dBm. For example, ASU 20
                                    // gives 20*2-113 = -73 dBm, which counts as 4 bars below.
                                    signalLevel = signalStrength.getGsmSignalStrength() * 2 - 113;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EVDO_0: //5
                                    xType = "3g";
                                    // Takes the larger of the EVDO and CDMA dBm readings. The same
                                    // rule repeats for each 3G type below.
                                    signalLevel = signalStrength.getEvdoDbm() > signalStrength.getCdmaDbm() ? signalStrength.getEvdoDbm() : signalStrength.getCdmaDbm();
                                    // When the larger reading is exactly -120, the level comes
                                    // from the second space-separated token of signalStrength's
                                    // text instead, converted with the same *2-113 formula. A
                                    // non-numeric token throws and the callback is skipped.
                                    if (signalLevel == -120) {
                                        signalLevel = Integer.parseInt(signalStrength.toString().split(" ")[1]) * 2 - 113;
                                    }
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EVDO_A: //6
                                    xType = "3g";
                                    signalLevel = signalStrength.getEvdoDbm() > signalStrength.getCdmaDbm() ? signalStrength.getEvdoDbm() : signalStrength.getCdmaDbm();
                                    if (signalLevel == -120) {
                                        signalLevel = Integer.parseInt(signalStrength.toString().split(" ")[1]) * 2 - 113;
                                    }
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EVDO_B: //12
                                    xType = "3g";
                                    signalLevel = signalStrength.getEvdoDbm() > signalStrength.getCdmaDbm() ? signalStrength.getEvdoDbm() : signalStrength.getCdmaDbm();
                                    if (signalLevel == -120) {
                                        signalLevel = Integer.parseInt(signalStrength.toString().split(" ")[1]) * 2 - 113;
                                    }
                                    break;
                                case TelephonyManager.NETWORK_TYPE_IDEN: //11
                                case TelephonyManager.NETWORK_TYPE_GPRS: //1
                                    xType = "2g";
                                    signalLevel = signalStrength.getGsmSignalStrength() * 2 - 113;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_HSDPA: //8
                                    xType = "3g";
                                    signalLevel = signalStrength.getEvdoDbm() > signalStrength.getCdmaDbm() ? signalStrength.getEvdoDbm() : signalStrength.getCdmaDbm();
                                    if (signalLevel == -120) {
                                        signalLevel = Integer.parseInt(signalStrength.toString().split(" ")[1]) * 2 - 113;
                                    }
                                    break;
                                case TelephonyManager.NETWORK_TYPE_HSPA: //10
                                    xType = "3g";
                                    signalLevel = signalStrength.getEvdoDbm() > signalStrength.getCdmaDbm() ? signalStrength.getEvdoDbm() : signalStrength.getCdmaDbm();
                                    if (signalLevel == -120) {
                                        signalLevel = Integer.parseInt(signalStrength.toString().split(" ")[1]) * 2 - 113;
                                    }
                                    break;
                                case TelephonyManager.NETWORK_TYPE_HSUPA: //9
                                    xType = "3g";
                                    signalLevel = signalStrength.getEvdoDbm() > signalStrength.getCdmaDbm() ? signalStrength.getEvdoDbm() : signalStrength.getCdmaDbm();
                                    if (signalLevel == -120) {
                                        signalLevel = Integer.parseInt(signalStrength.toString().split(" ")[1]) * 2 - 113;
                                    }
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE: //13
                                    xType = "4g";
                                    // For LTE, the level is read directly from the tenth
                                    // space-separated token of signalStrength's text. A parse
                                    // failure or a short string ends in the empty catch.
                                    signalLevel = Integer.parseInt(signalStrength.toString().split(" ")[9]);
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EHRPD: //14
                                case TelephonyManager.NETWORK_TYPE_HSPAP: //15
                                case TelephonyManager.NETWORK_TYPE_UMTS: //3
                                    xType = "3g";
                                    signalLevel = signalStrength.getEvdoDbm() > signalStrength.getCdmaDbm() ? signalStrength.getEvdoDbm() : signalStrength.getCdmaDbm();
                                    if (signalLevel == -120) {
                                        signalLevel = Integer.parseInt(signalStrength.toString().split(" ")[1]) * 2 - 113; //cdma使用
                                    }
                                    break;

                                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                default:
                                    xType = "unknow";
                                    // -999 falls below every threshold, so unknown types always
                                    // show 0 bars.
                                    signalLevel = -999;
                                    break;
                            }
                            // Bars from the level: above -90 gives 4, above -110 gives 3, above
                            // -130 gives 2, above -150 gives 1, otherwise 0. For example, -100
                            // gives 3 and -140 gives 1. Only mobile types pass through here.
                            if (signalLevel > -90) geNum = 4;
                            else if (signalLevel > -110) geNum = 3;
                            else if (signalLevel > -130) geNum = 2;
                            else if (signalLevel > -150) geNum = 1;
                            else geNum = 0;
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            xType = "wifi";
                            // Wi-Fi reports a fixed level of 0 with full bars. The signal strength
                            // is not measured for it.
                            signalLevel = 0;
                            geNum = 4;
                            break;
                    }
                    // The raw signalStrength text is sent too, so Unity gets the full reading
                    // alongside the computed values.
                    JSONObject jo = new JSONObject();
                    jo.put("xType", xType);
                    jo.put("signalLevel", signalLevel); //信号质量
                    jo.put("iconLevel", geNum); //信号图标条数
                    jo.put("signalStrength", signalStrength.toString()); //手机信号强度
                    DoCallBack("MobNetWork", true, jo.toString());
                } catch (Exception e) {

                }
            }
        };
        // Listens for signal strength changes only, with the latest listener alone. Each change
        // recomputes the values and calls DoCallBack("MobNetWork", ...).
        telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    //开始监听电池电量
    private void StartListenerBattery() {
        // Unregisters the previous receiver, so calling this again does not register a second
        // copy.
        if (batteryReceiver != null) {
            mActivity.unregisterReceiver(batteryReceiver);
        }
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after registering, then each later change.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        mActivity.registerReceiver(batteryReceiver, intentFilter);
    }

    private void CreateSDKInstance() {
        // Reads the platformSDK setting, falling back to "platformSDK_None" when it is missing.
        // Unrecognised values also get SDK_None, so sdkInterface is never left null here.
        String platformSDK = ToolActivity.GetAppConfig(mContext, "platformSDK", "platformSDK_None");
        switch (platformSDK) {
            case "platformSDK_None":
                sdkInterface = new SDK_None();
                break;
            case "platformSDK_LongZhu":
                sdkInterface = new SDK_LongZhu();
                break;
            case "platformSDK_ShouQu":
                sdkInterface = new SDK_ShouQu();
                break;
            case "platformSDK_DuoKeMeng":
                sdkInterface = new SDK_DuoKeMeng();
                break;
            case "platformSDK_AoFei":
                sdkInterface = new SDK_AoFei();
                break;
            case "platformSDK_HuLai":
                sdkInterface = new SDK_HuLai();
                break;
            default:
                sdkInterface = new SDK_None();
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static references are filled first, because AddSuperBackgroundLayout and
        // ShowCustomSplash use mActivity and mContext.
        mQYMainActivity = this;
        Logger("QYMainActivity onCreate");
        mContext = this;
        mActivity = this;

        // Adds a full-screen white layer over the player view, covering it until the splash hides.
        AddSuperBackgroundLayout();

        // Lower-cased, so "TRUE" or "True" also selects the new splash. A missing setting becomes
        // "notset" and takes the ordinary path.
        String splashIsNew = ToolActivity.GetAppConfig(mContext, "useNewSplash", "notSet").toLowerCase();
        ToolActivity.Logger("splashIsNew:" + splashIsNew);
        if (splashIsNew.equals("true")) {
            ToolActivity.Logger("使用特别的闪屏");
            final KurwaSplash ksp = new KurwaSplash(this);
            ksp.SwitchLog(true); //调试模式
            ksp.SetCustomSplashDirectory(CUSTOM2); //目录
            // When KurwaSplash finishes, it marks the sequence done, stops itself and only then
            // shows the custom image splash.
            ksp.Init(new KurwaSplashFinishListener() {
                @Override
                public void onFinish() {
                    ksp_hasShowAll = true;
                    ToolActivity.Logger("ksp_hasShowAll");
                    ksp.Stop();
                    ShowCustomSplash();
                }
            });
            ksp.Play();
        } else {
            ToolActivity.Logger("使用普通的闪屏");
            // Without the new splash, the sequence counts as done at once, so Unity's
            // HideCustomSplash alone decides when to hide.
            ksp_hasShowAll = true;
            ShowCustomSplash();
        }

        /* 初始化Bugly */
        TencentBugly.InitBugly();


        // The SDK instance is created after the splash starts but still inside onCreate, so every
        // later lifecycle forward finds it set.
        CreateSDKInstance();
        ///初始化平台sdk
        sdkInterface.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle override calls the default handling first and then forwards the same
        // event to the platform SDK.
        sdkInterface.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        sdkInterface.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkInterface.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdkInterface.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdkInterface.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the battery receiver and signal listener registered by the Start methods, then
        // stops the tip timer before the SDK's own teardown.
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        if (phoneStateListener != null) {
            telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        StopPlayTips();
        sdkInterface.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdkInterface.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdkInterface.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sdkInterface.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdkInterface.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sdkInterface.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // The return value comes only from the default handling. The SDK sees the key event, but
        // its result is ignored.
        boolean res = super.onKeyDown(keycode, event);
        sdkInterface.onKeyDown(keycode, event);
        return res;
    }

    private void AddSuperBackgroundLayout() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because it creates views. addContentView stacks this layer
                // on top of the existing content.
                mSuperbgLayout = new RelativeLayout(mContext);
                mSuperbgLayout.setBackgroundColor(Color.WHITE);
                mSuperbgLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
                mActivity.addContentView(mSuperbgLayout, params);
                ToolActivity.Logger("添加超级底图");
            }
        });
    }

    /**
     * The layer is only set to GONE and stays attached. If it was never created, nothing is
     * posted.
     */
    private void HideSuperBackgroundLayout() {
        if (mSuperbgLayout != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToolActivity.Logger("隐藏超级底图");
                    mSuperbgLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    //显示自定义闪屏
    private void ShowCustomSplash() {
        //判断图片文件是否存在
        if (!ToolActivity.CheckOpenAssetFile(CUSTOMUNITYSPLASHIMAGENAME)) {
            // The flag stays false here, so the check after this block can try the hide straight
            // away.
            isCustomSplash = false;
            Logger("没找到自己定义的闪屏，不进行闪屏操作");
        } else {
            try {
                Logger("执行自定义闪屏");
                // The image is decoded fully into memory before the stream closes. Any IO error
                // jumps to the outer catch and leaves isCustomSplash false.
                InputStream is = getAssets().open(CUSTOMUNITYSPLASHIMAGENAME);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();

                mLayout = new RelativeLayout(mContext);
                mLayout.setBackgroundColor(Color.WHITE);
                mImageView = new ImageView(mContext);
                RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
                mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Configured splash size, with 1280x720 as the default. A non-numeric value throws
                // into the outer catch, so no custom splash is shown.
                int splashWidth = Integer.valueOf(ToolActivity.GetAppConfig(mContext, "splashWidth", "1280"));
                int splashHeigh = Integer.valueOf(ToolActivity.GetAppConfig(mContext, "splashHeigh", "720"));
                /* 判断手机信息，确定屏幕大小 */
                try {
                    int sw = ToolActivity.GetScreenSizeWidth(mActivity);
                    int sh = ToolActivity.GetScreenSizeHight(mActivity);
                    ToolActivity.Logger("当前手机分辨率:" + sw + " * " + sh);
                    // Stretches only when the screen is at least as large as the splash in both
                    // dimensions. For example, 1920x1080 against 1280x720 uses FIT_XY, while
                    // 1280x600 keeps FIT_CENTER.
                    if (sw >= splashWidth && sh >= splashHeigh) {
                        ToolActivity.Logger("设置闪屏图片为拉伸");
                        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                } catch (Exception ex) {
                    mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ToolActivity.Logger("闪屏大小设置失败，回滚到默认设置");
                    ToolActivity.Logger(ex.toString());
                }

                mLayout.addView(mImageView, imageViewParams);
                mImageView.setImageBitmap(bitmap);
                // The end of the fade-in (about 2 s: a 0.5 s delay plus 1.5 s) counts as the
                // splash finishing its showing and attempts the hide.
                Animation animation = GetFadeInAnimation();
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation paramAnimation) {
                        Logger("自定义闪屏-fadein-开始");
                    }

                    @Override
                    public void onAnimationRepeat(Animation paramAnimation) {
                        ;
                    }

                    @Override
                    public void onAnimationEnd(Animation paramAnimation) {
                        Logger("自定义闪屏-fadein-结束");
                        ExecuteHideCustomSplash();
                    }
                });

                mLayout.startAnimation(animation);
                mLayout.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
                // The splash layout is added after the backing layer, so it sits above both the
                // player and that layer.
                mActivity.addContentView(mLayout, params);

                // Set only after every step above has succeeded, so a failure partway leaves the
                // flag false and triggers the immediate hide attempt.
                isCustomSplash = true;
                //Tips部分控制
                StartPlayTips();
            } catch (Exception ex) {
                Logger(ex.toString());
            }
        }
        // With no custom splash to fade in, a hide that C# asked for during the sequence is tried now.
        if (!isCustomSplash) {
            ExecuteHideCustomSplash();
        }
    }

    //隐藏自定义闪屏
    private void HideCustomSplash() {
        // The view work is posted to the UI thread, because this is reached from the animation
        // callback and from Unity's ExecCmd call. The backing layer is hidden in every case, even
        // when the splash itself is skipped.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips if the splash never appeared or has already been hidden. Resetting the
                // flag means a second call does nothing.
                if (mLayout == null || mImageView == null || !isCustomSplash) {
                    isCustomSplash = false;
                    Logger("跳过隐藏自定义闪屏");
                    return;
                }
                // Cleared before the fade starts, so a hide request during the fade-out is
                // skipped.
                isCustomSplash = false;
                Logger("隐藏自定义闪屏");
                Animation animation = GetFadeOutAnimation();
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation paramAnimation) {
                        Logger("自定义闪屏-fadeout-开始");
                    }

                    @Override
                    public void onAnimationRepeat(Animation paramAnimation) {
                        ;
                    }

                    @Override
                    public void onAnimationEnd(Animation paramAnimation) {
                        Logger("自定义闪屏-fadeout-结束");
                        // After the fade-out, the layout is only set to GONE, so it stays in the
                        // view tree.
                        mLayout.setVisibility(View.GONE);
                    }
                });
                // Cancels a fade-in that may still be running, so the fade-out starts from the
                // current state.
                mLayout.clearAnimation();
                mLayout.startAnimation(animation);

                //Tips部分控制
                StopPlayTips();
            }
        });
        //隐藏超级底图
        HideSuperBackgroundLayout();
    }

    /// 尝试执行隐藏过程，看看是否满足条件
    private void ExecuteHideCustomSplash() {
        // The splash hides only when both conditions hold: the splash sequence has finished and C#
        // has asked for the hide. The fade-in end (or, with no custom splash, the end of
        // ShowCustomSplash) and the C# "HideCustomSplash" command call this, so whichever comes
        // last actually triggers the hide.
        if (ksp_hasShowAll && ksp_closeFromCSharp) {
            // Reached only when both flags are set. Either the animation callback or ExecCmd can
            // be the call that arrives second.
            ToolActivity.Logger("HideCustomSplash");
            HideCustomSplash();
        }
    }

    /**
     * Timing: alpha goes from 0 to 1 over 1500 ms after a 500 ms delay, so the image is fully
     * visible about 2 s after it starts.
     */
    private Animation GetFadeInAnimation() {
        // 透明度渐变 0.0-1.0，延迟0.5s，持续1.5s
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(1500); //设置动画持续时间
        alphaAnimation.setStartOffset(500);
        AnimationSet animation = new AnimationSet(false); //false表示各子动画使用自己的interpolator
        animation.addAnimation(alphaAnimation); //为AnimationSet对象添加动画
        return animation;
    }

    /**
     * Timing: the image stays fully opaque for 1500 ms, then fades out over 500 ms, so it
     * disappears about 2 s after the hide.
     */
    private Animation GetFadeOutAnimation() {
        // 透明度渐变 1.0-0.0，延迟1.5s，持续0.5s
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setStartOffset(1500); //设置动画开始时间
        alphaAnimation.setDuration(500); //设置动画持续时间
        AnimationSet animation = new AnimationSet(false); //false表示各子动画使用自己的interpolator
        animation.addAnimation(alphaAnimation); //为AnimationSet对象添加动画
        return animation;
    }

    //闪屏TIP部分-------------------------------
    //开始循环播放TIPS
    private void StartPlayTips() {
        // Tips are optional; without the asset, the splash shows the image alone.
        if (!ToolActivity.CheckOpenAssetFile(CUSTOMUNITYSPLASHTIPS)) {
            Logger("找不到闪屏的Tips配置，跳过Tips显示");
        } else {
            mTextView = new TextView(mContext);
            mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            RelativeLayout.LayoutParams tvp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tvp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Places the tip 100 px above the bottom of the display. For example, a display height
            // of 720 gives a top margin of 620.
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int totalHeight = wm.getDefaultDisplay().getHeight();
            tvp.topMargin = totalHeight - 100;
            mTextView.setLayoutParams(tvp);
            // The tip text is a child of the splash layout, so it fades and hides together with
            // the splash.
            mLayout.addView(mTextView);
            // The timer thread cannot touch views, so each tick only posts a message to the
            // handler. Ticks start at once and repeat every 4 s.
            mTimer = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = HANDLER_SPLASH_TIPS;
                    handler.sendMessage(msg);
                }
            };
            // The first tick has zero delay, so it runs almost together with the direct ChangeTips
            // call below, and the index advances twice near the start.
            mTimer.schedule(tt, 0, 4000);
            ChangeTips();
        }
    }

    //停止循环播放TIPS
    private void StopPlayTips() {
        // Safe to call when tips never started; mTimer is simply null then. It is nulled
        // afterwards, so a second call is a no-op.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    //改变文本内容
    private void ChangeTips() {
        try {
            // The file is read only on the first call. Later ticks reuse the cached array.
            if (mTips == null) {
                // Allocates the asset's reported length and reads that many bytes in one read
                // call.
                int length = ToolActivity.GetAssetFileLength(CUSTOMUNITYSPLASHTIPS);
                byte[] b = new byte[length];
                InputStream is = getAssets().open(CUSTOMUNITYSPLASHTIPS);
                is.read(b, 0, length);
                is.close();
                // The bytes are decoded with the platform's default charset.
                String tipsStr = new String(b);
                String newLine = System.getProperty("line.separator");
                // Splits on the platform line separator, and trailing empty pieces are dropped. A
                // file with only line breaks gives an empty array, while an empty file gives one
                // empty tip.
                mTips = tipsStr.split(newLine);
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //判断是否有TIP内容
                    if (mTips.length == 0) {
                        Logger("Splash Tips没有配置内容");
                    } else {
                        // Wraps around the tips. For example, with 3 tips and mTipIndex 4, the
                        // index is 4 % 3 = 1, so the second tip is shown.
                        int currIndex = mTipIndex % mTips.length;
                        mTextView.setText(mTips[currIndex]);
                    }
                }
            });
            // Incremented on the calling thread right after posting, before the posted runnable
            // reads it.
            mTipIndex++;
        } catch (Exception e) {
            // Read errors, or a missing text view, are only logged; the timer keeps ticking.
            Logger(e.toString());
        }
    }
}
