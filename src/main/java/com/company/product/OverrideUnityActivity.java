/*
 * Keeps a static handle to the running Unity activity. It is set in onCreate after the parent's
 * setup and cleared in onDestroy, so other code can reach the activity only while it is alive.
 * Subclasses supply the abstract callbacks.
 */
package com.company.product;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public abstract class OverrideUnityActivity extends UnityPlayerActivity {

    /**
     * Null before the first onCreate and after onDestroy, so callers must check it before use.
     */
    public static OverrideUnityActivity instance; // Here is our instance.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;            // Assign to an instance.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;            // Release the instance.
    }

    protected abstract void FinishUnity();
    protected abstract void ShowBannerAd();
    protected abstract void ShowBtnRecord(final int visibility);
    protected abstract void GetBtnRecordSize(final int w, final int h);
    protected abstract void FireBaseEvent(final String str);
    protected abstract void CloseUnity();
}
