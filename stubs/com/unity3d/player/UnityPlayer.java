// Plain stand-in for Unity's player (the engine is not served): the game's view, the activity
// that hosts it, and the messages that the plug-ins send to the game, which it logs.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Only logs, unlike Unity, which calls the game object's method.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
