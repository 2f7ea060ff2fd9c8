// Stand-in for Google Mobile Ads' InitializationStatus: the value handed to
// OnInitializationCompleteListener. It carries nothing, since no ad network is set up here.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
