// Stand-in for the KurwaSplash library (outside code that can't be had): a small working replacement
// that shows each image of an assets folder full screen, one after another, then tells its listener.
package com.kurwa.splash;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class KurwaSplash {
    private static final long SHOW_MILLIS = 2000;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String directory = "";
    private KurwaSplashFinishListener listener;
    private boolean log;
    private FrameLayout layout;

    public KurwaSplash(Activity activity) {
        this.activity = activity;
    }

    public void SwitchLog(boolean on) {
        log = on;
    }

    public void SetCustomSplashDirectory(String directory) {
        this.directory = directory;
    }

    public void Init(KurwaSplashFinishListener listener) {
        this.listener = listener;
    }

    public void Play() {
        String[] names;
        try {
            names = activity.getAssets().list(directory);
        } catch (IOException e) {
            names = new String[0];
        }
        Arrays.sort(names);
        layout = new FrameLayout(activity);
        layout.setBackgroundColor(Color.BLACK);
        activity.addContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        show(names, 0);
    }

    private void show(final String[] names, final int index) {
        if (layout == null) {
            return;
        }
        if (index >= names.length) {
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try (InputStream in = activity.getAssets().open(directory + "/" + names[index])) {
            image.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            if (log) {
                Log.w("KurwaSplash", e.toString());
            }
        }
        layout.removeAllViews();
        layout.addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (log) {
            Log.i("KurwaSplash", "show " + names[index]);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show(names, index + 1);
            }
        }, SHOW_MILLIS);
    }

    public void Stop() {
        handler.removeCallbacksAndMessages(null);
        if (layout != null && layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        layout = null;
    }
}
