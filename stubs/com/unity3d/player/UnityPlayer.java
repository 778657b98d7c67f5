// Stand-in for Unity's UnityPlayer (the engine is not rebuilt): only the activity the game runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
