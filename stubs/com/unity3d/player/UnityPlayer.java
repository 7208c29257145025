/*
 * Stand-in for the Unity engine's player view, which can't be had here: it renders nothing and
 * logs each call that reaches it under the tag "UnityPlayer", so that a run shows what the
 * activity hands the engine.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        Log.i(TAG, "created");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void quit() {
        Log.i(TAG, "quit");
    }

    public void lowMemory() {
        Log.i(TAG, "lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged " + newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        Log.i(TAG, "injectEvent " + event);
        return true;
    }
}
