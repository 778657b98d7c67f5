// Stand-in for the KurwaSplash library (outside code that can't be had): told when every image has shown.
package com.kurwa.splash;

public interface KurwaSplashFinishListener {
    void onFinish();
}
