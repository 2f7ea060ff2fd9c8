// Stand-in for Google Mobile Ads' AdListener: ad life-cycle callbacks, each empty by default so
// that callers override only the ones they need.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClosed() {
    }
}
