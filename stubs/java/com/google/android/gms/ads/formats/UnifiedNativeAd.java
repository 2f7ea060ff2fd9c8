// Stand-in for Google Mobile Ads' UnifiedNativeAd: the text, rating and image assets of one
// native ad. Nothing creates one in this build, because no ad ever loads.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class UnifiedNativeAd extends NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    /** The store rating, or null when the ad has none. */
    public abstract Double getStarRating();

    public abstract String getStore();

    public abstract String getPrice();

    public abstract List<NativeAd.Image> getImages();

    /** Receives each native ad that an AdLoader loads. */
    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
