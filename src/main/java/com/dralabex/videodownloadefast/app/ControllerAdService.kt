/*
 * Keeps one interstitial ad and up to three native ads in one app-wide object, so every caller
 * shares the same slots. LoadAdFull must run before ShowFullAd, because the interstitial field is
 * lateinit and reading it earlier throws. loadNativeAd asks for a native ad and stores each result
 * in one of three slots chosen at random. getANative reads those slots, starting at a random one
 * and falling back to the others. Loading only overwrites a slot and never clears one.
 */
package com.dralabex.videodownloadefast.app

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import kotlin.random.Random

object ControllerAdService {

    var unifiedNativeAd: UnifiedNativeAd? = null
    var unifiedNativeAd1: UnifiedNativeAd? = null
    var unifiedNativeAd2: UnifiedNativeAd? = null
    /**
     * Ad unit passed to AdLoader in loadNativeAd; the private setter lets only this object change
     * it.
     */
    var nativeAdId: String = "ca-app-pub-0000000000000000/0000000001"
        private set
    var fullAdId: String = "ca-app-pub-0000000000000000/0000000002"
         private set
    /**
     * Set only by LoadAdFull; calling ShowFullAd first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mInterstitialAd: InterstitialAd


    /**
     * Each call drops any earlier interstitial, creates a new one and starts loading it at once.
     */
    fun LoadAdFull(context: Context) {
        mInterstitialAd = InterstitialAd(context)
        mInterstitialAd.adUnitId = fullAdId
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        // When the shown ad is closed, the same instance loads again, so a later ShowFullAd has a
        // fresh ad without another LoadAdFull.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {

                mInterstitialAd.loadAd(AdRequest.Builder().build())

            }

        }
    }


   fun ShowFullAd()
   {
       // If the load has not finished or failed, nothing is shown and the call only logs.
       if (mInterstitialAd.isLoaded()) {
           mInterstitialAd.show()
           Log.d("adunity", "ShowFullAd: success ")
       } else {

           Log.d("ad not  loaded", "ShowFullAd: ")

       }
   }

    fun GetaUnifiedNativeAd(): UnifiedNativeAd? {

        return getANative()
    }

    // Picks a random slot, falling back to the other slots when it is empty.
    fun getANative():UnifiedNativeAd?
    {
        // For example, a draw of 1 with the second slot empty and the first filled returns the
        // first slot; the result is null only when all three slots are null.
        var randomNumber: Int = Random.nextInt(0,4) // n in [0,4)
        if(randomNumber==0)
        {
            if(unifiedNativeAd!=null)
            {
                return unifiedNativeAd
            }
            else
            {
                if(unifiedNativeAd1!=null)
                {
                    return unifiedNativeAd1
                }
                else
                {
                    return unifiedNativeAd2
                }
            }
        }
        if(randomNumber==1)
        {
            if(unifiedNativeAd1!=null)
            {
                return unifiedNativeAd1
            }
            else
            {
                if(unifiedNativeAd!=null)
                {
                    return unifiedNativeAd
                }
                else
                {
                    return unifiedNativeAd2
                }
            }
        }
        // Draws of 2 and 3 both start at the third slot.
        if(randomNumber>=2)
        {
            if(unifiedNativeAd2!=null)
            {
                return unifiedNativeAd2
            }
            else
            {
                if(unifiedNativeAd1!=null)
                {
                    return unifiedNativeAd1
                }
                else
                {
                    return unifiedNativeAd
                }
            }
        }
else
        {
            return unifiedNativeAd
        }


    }

    fun loadNativeAd(context: Context) {


        // The loader requests unified native ads for nativeAdId; results arrive through the
        // listener below, not as a return value.
        val adLoader = AdLoader.Builder(context, nativeAdId)
            .forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                // OnUnifiedNativeAdLoadedListener implementation.
                override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {


                    var randomNumber: Int = Random.nextInt(0,4) // n in [0,4)
                    // Each loaded ad overwrites one slot chosen at random; draws of 2 and 3 both
                    // take the third slot.
                    if(randomNumber==0)
                    {
                        // The qualified name is needed because the callback parameter shadows the
                        // property of the same name.
                        this@ControllerAdService.unifiedNativeAd = unifiedNativeAd
                    }
                    else if (randomNumber==1)
                    {
                        this@ControllerAdService.unifiedNativeAd1 = unifiedNativeAd
                    }
                    else if(randomNumber>=2)
                    {
                        this@ControllerAdService.unifiedNativeAd2 = unifiedNativeAd
                    }
                }
            })

            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Log the failure.
                    Log.e("log2", adError.message)
                }

                override fun onAdLoaded() {
                    // Logs whatever headline the first slot holds, which need not be the ad just
                    // loaded; "null" is logged when that slot is empty.
                    Log.e("logsuccess", unifiedNativeAd?.headline.toString())
                }
            })
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .build()
            )
            .build()
        // Starts one asynchronous request; at most one slot changes per successful load.
        adLoader.loadAd(AdRequest.Builder().build())


    }

}
