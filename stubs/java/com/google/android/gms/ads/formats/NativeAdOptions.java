// Stand-in for Google Mobile Ads' NativeAdOptions: empty options built by
// NativeAdOptions.Builder.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
