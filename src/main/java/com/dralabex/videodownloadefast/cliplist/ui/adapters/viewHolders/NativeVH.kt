/*
 * Binds a native ad to an ad row. The constructor finds the text, button, rating and image views
 * once. SetnativeView then copies each ad asset into its view and registers that view with the
 * UnifiedNativeAdView, so the ad view knows which child shows which asset. The adapter calls it
 * only for rows whose ad has at least one image, and it passes its own context for the image load.
 */
package com.dralabex.videodownloadefast.cliplist.ui.adapters.viewHolders

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.dralabex.videodownloadefast.R

class NativeVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private lateinit var description: TextView
    private lateinit var name_ad: TextView
    private lateinit var btn_ad: Button
    private lateinit var ad_google_icon: MediaView
    private lateinit var rate: RatingBar
    private lateinit var priceTxt: TextView
    private lateinit var storeTxt: TextView
    private lateinit var Img_ad: ImageView

    init {
        findViews(itemView)
    }

    private fun findViews(itemView: View) {

        description = itemView.findViewById(R.id.descript)
        name_ad = itemView.findViewById(R.id.headline)
        btn_ad = itemView.findViewById(R.id.btn_ad)
        ad_google_icon = itemView.findViewById(R.id.googlePlayIcon)
        rate = itemView.findViewById(R.id.rating)
        Img_ad = itemView.findViewById(R.id.imgBody)
        priceTxt = itemView.findViewById(R.id.free)
        storeTxt = itemView.findViewById(R.id.store)

    }

    fun SetnativeView(unifiedNativeAd: UnifiedNativeAd?, itemView: UnifiedNativeAdView,context: Context){
        description.text = unifiedNativeAd?.body
        itemView.bodyView = description
        name_ad.text = unifiedNativeAd?.headline
        itemView.headlineView = name_ad
        btn_ad.text = unifiedNativeAd?.callToAction
        itemView.callToActionView = btn_ad
        // With no rating the bar is hidden and never registered as the star-rating view. With a
        // rating of, say, 4.5, the bar shows 4.5 stars and is registered.
        if (unifiedNativeAd?.starRating == null)
            rate.visibility = View.INVISIBLE
        else {
            rate.visibility = View.VISIBLE
            rate.rating = unifiedNativeAd.starRating.toFloat()
            itemView.starRatingView = rate
        }
        storeTxt.text = unifiedNativeAd?.store
        itemView.storeView = storeTxt
        priceTxt.text = unifiedNativeAd?.price
        itemView.priceView = priceTxt
        if (unifiedNativeAd?.images == null)
            throw NullPointerException()
        // Only the first image is loaded and registered as the ad's image view. An empty list
        // leaves Img_ad and the registration untouched.
        if (unifiedNativeAd.images.size >= 1) {
            Glide.with(context)
                .load(unifiedNativeAd.images[0].uri)
                .placeholder(android.R.color.transparent)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(Img_ad)
            itemView.imageView = Img_ad
        }
        // The ad is attached last, after every asset view has been registered on the ad view.
        itemView.setNativeAd(unifiedNativeAd)
    }


}
