// Stand-in for Google Mobile Ads' OnInitializationCompleteListener: the callback that
// MobileAds.initialize calls once set-up is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
