package com.teltario.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltario.sdk.H5EnumClass;
import com.teltario.sdk.ZQSDK;
import com.teltario.sdk.bean.SystemBean;

/**
 * The SDK's float over the game, bound by ZQSDK. A tap on it opens the user centre.
 */
public class FloatViewService extends Service {
    private final IBinder binder = new FloatViewServiceBinder();
    private WindowManager windowManager;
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
        if (floatView == null) {
            floatView = new TextView(this);
            floatView.setText("ZQ");
            floatView.setTextColor(Color.WHITE);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.rgb(140, 50, 0)));
            background.addState(new int[0], new ColorDrawable(Color.rgb(220, 90, 0)));
            floatView.setBackground(background);
            floatView.setGravity(Gravity.CENTER);
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZQSDK.doOpenPage(SystemBean.USER_CENTER_URL, "", H5EnumClass.USER_CENTER_PAGE);
                }
            });
            int size = (int) (48 * getResources().getDisplayMetrics().density);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.TOP | Gravity.START;
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.addView(floatView, lp);
        }
        floatView.setVisibility(View.VISIBLE);
    }

    public void hideFloat() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    public void destroyFloat() {
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    @Override
    public void onDestroy() {
        destroyFloat();
        super.onDestroy();
    }
}
