/*
 * Shows one native ad as a full page in the clip pager. onViewCreated takes the ad that
 * ControllerAdService currently holds and passes it, with the root view, to SetnativeView.
 * SetnativeView copies each ad asset into its child view, registers that child on the
 * UnifiedNativeAdView, and attaches the ad itself at the end. A null ad leaves the texts empty and
 * shows only the transparent image placeholder.
 */
package com.dralabex.videodownloadefast.clipdetails.ui.VideoView

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.app.ControllerAdService

class NativeViewFragment : Fragment(R.layout.native_ad_clips) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val unifiedNativeAd = ControllerAdService.GetaUnifiedNativeAd()
        // The layout's root view must be a UnifiedNativeAdView, or this cast throws
        // ClassCastException.
        val adviewTop = view as UnifiedNativeAdView
        SetnativeView(unifiedNativeAd, adviewTop, requireActivity())
    }

    /**
     * When this is called from onViewCreated, requireView() is the same root as itemView, so the
     * lookups and the registrations act on one view tree.
     */
    fun SetnativeView(
        unifiedNativeAd: UnifiedNativeAd?,
        itemView: UnifiedNativeAdView,
        context: Context
    ) {
        requireView().findViewById<TextView>(R.id.descript).text =
            unifiedNativeAd?.body
        itemView.bodyView = requireView().findViewById(R.id.descript)
        requireView().findViewById<TextView>(R.id.headline).text =
            unifiedNativeAd?.headline
        itemView.headlineView = requireView().findViewById(R.id.headline)
        requireView().findViewById<Button>(R.id.btn_ad).text =
            unifiedNativeAd?.callToAction
        itemView.callToActionView = requireView().findViewById(R.id.btn_ad)
        // With no rating, the bar is made INVISIBLE, which keeps its space in the layout, and it
        // is never registered as starRatingView.
        if (unifiedNativeAd?.starRating == null) {
            requireView().findViewById<RatingBar>(R.id.rating).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<RatingBar>(R.id.rating).rating =
                unifiedNativeAd?.starRating!!.toFloat()
            itemView.starRatingView = requireView().findViewById(R.id.rating)
        }
        requireView().findViewById<TextView>(R.id.store).text =
            unifiedNativeAd?.store
        itemView.storeView = requireView().findViewById(R.id.store)
        requireView().findViewById<TextView>(R.id.price).text =
            unifiedNativeAd?.price
        itemView.priceView = requireView().findViewById(R.id.price)
        // Only the first image is shown; a null ad or an empty image list gives a null URI, so
        // only the transparent placeholder appears.
        Glide.with(context).load(unifiedNativeAd?.images?.getOrNull(0)?.uri)
            .placeholder(android.R.color.transparent)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(requireView().findViewById<ImageView>(R.id.imgBody))
        itemView.imageView = requireView().findViewById(R.id.imgBody)
        // The ad is attached only after every asset view has been registered on itemView.
        itemView.nativeAd = unifiedNativeAd
    }
}
