// Stand-in for Google Mobile Ads' NativeAd base type, which holds the Image asset type of native
// ads.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    /** One image asset of a native ad. */
    public abstract static class Image {

        public abstract Uri getUri();
    }
}
