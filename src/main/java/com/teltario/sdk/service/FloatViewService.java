/*
 * A bound service that owns a floating "ZQ" button over the game. showFloat, hideFloat and
 * destroyFloat each post their work to the main looper, so they can be called from any thread and
 * run in the order called; the view is built on the first showFloat and added to that activity's
 * content. Tapping it opens a list dialog, and the chosen item opens an SDK page through
 * ZQSDK.doOpenPage.
 */
package com.teltario.sdk.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltario.sdk.H5EnumClass;
import com.teltario.sdk.ZQSDK;
import com.teltario.sdk.bean.SystemBean;

/**
 * The SDK's float over the game, bound by ZQSDK: it sits in the game activity's own window
 * (ZQSDK.mContent; an application context has no window, and then no float), and its view work runs
 * on the main looper, whatever thread asks for it. A tap on it offers the SDK's pages.
 */
public class FloatViewService extends Service {
    /**
     * The three arrays are parallel: the dialog index which picks the label, URL and page type at
     * that same index, so they must keep the same length and order.
     */
    private static final String[] PAGE_NAMES = {"个人中心", "游戏礼包", "消息中心", "新游推荐", "反馈"};
    private static final String[] PAGE_URLS = {SystemBean.USER_CENTER_URL, SystemBean.GIFT_URL,
            SystemBean.MESSAGE_URL, SystemBean.NEWGAME_URL, SystemBean.FEEDBACK_URL};
    private static final int[] PAGE_TYPES = {H5EnumClass.USER_CENTER_PAGE, H5EnumClass.GIFT_PAGE,
            H5EnumClass.MESSAGE_PAGE, H5EnumClass.NEWGAME_PAGE, H5EnumClass.FEEDBACK_PAGE};
    private final IBinder binder = new FloatViewServiceBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView floatView;

    public class FloatViewServiceBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void showFloat() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on every call; when mContent is not an Activity nothing is built,
                // floatView stays null, and hide and destroy then do nothing.
                if (!(ZQSDK.mContent instanceof Activity)) {
                    return;
                }
                // The view is built once and reused; a show after destroyFloat builds a new one.
                if (floatView == null) {
                    createFloat((Activity) ZQSDK.mContent);
                }
                floatView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void createFloat(final Activity activity) {
        floatView = new TextView(activity);
        floatView.setText("ZQ");
        floatView.setTextColor(Color.WHITE);
        // The pressed state goes first because StateListDrawable uses the first matching entry;
        // the empty state set matches every state and gives the default color.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.rgb(140, 50, 0)));
        background.addState(new int[0], new ColorDrawable(Color.rgb(220, 90, 0)));
        floatView.setBackground(background);
        floatView.setGravity(Gravity.CENTER);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity).setItems(PAGE_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ZQSDK.doOpenPage(PAGE_URLS[which], "", PAGE_TYPES[which]);
                    }
                }).show();
            }
        });
        // A 48 dp square, for example 144 pixels at a density of 3.0.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        activity.addContentView(floatView, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START));
    }

    public void hideFloat() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (floatView != null) {
                    floatView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void destroyFloat() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check makes a second destroy, or a destroy before any show, do nothing;
                // clearing the field lets the next show build a new view.
                if (floatView != null) {
                    ((ViewGroup) floatView.getParent()).removeView(floatView);
                    floatView = null;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The removal is posted, so it runs after any show or hide still queued before it.
        destroyFloat();
        super.onDestroy();
    }
}
