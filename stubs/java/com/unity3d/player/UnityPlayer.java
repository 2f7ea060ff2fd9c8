// Stand-in for the Unity engine's UnityPlayer: an empty FrameLayout in place of the engine's
// render view, the static currentActivity that native plugins read, and a UnitySendMessage
// that only logs, because no engine runs here to receive the message.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    private static final String TAG = "UnityPlayer";

    /** The activity hosting the player; set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    /** Logs the message that the engine would deliver to the named game object's method. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d(TAG, "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
