// Stand-in for the Unity engine's UnityPlayerActivity: a plain Activity that shows a UnityPlayer
// view as its whole content and publishes itself as UnityPlayer.currentActivity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    /** The player view, created in onCreate and used as the content view. */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (UnityPlayer.currentActivity == this) {
            UnityPlayer.currentActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Called by the engine after it has unloaded. Nothing calls it in this stand-in, since no
     * engine runs; subclasses override it to react.
     */
    public void onUnityPlayerUnloaded() {
    }
}
