// Part of the Google Mobile Ads stand-in: the one outcome every ad load has here, a "no fill"
// failure delivered to an AdListener on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

final class NoFill {

    static final String MESSAGE = "No fill: this build serves no ads.";

    private NoFill() {
    }

    /**
     * Posts onAdFailedToLoad to the main thread. The listener is looked up when the message runs,
     * so a listener set just after loadAd still receives it.
     */
    static void report(Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener current = listener.get();
            if (current != null) {
                current.onAdFailedToLoad(new LoadAdError(MESSAGE));
            }
        });
    }
}
