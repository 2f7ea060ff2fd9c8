/*
 * Binds one clip to a row: the constructor looks up the thumbnail, progress bar, seen-count text
 * and seen icon once, and setMovie fills them each time the row is reused for another clip.
 * setMovie first clears the count and hides the icon, then starts a Glide load of the thumbnail
 * URL with full disk caching, a placeholder and a cross-fade. The request listener reveals the
 * rest of the row: on success it hides the progress bar, writes the count and shows the icon, and
 * on failure it logs and hides the progress bar only. Both listener methods return false, so Glide
 * still updates the image view itself.
 */
package com.dralabex.videodownloadefast.cliplist.ui.adapters.viewHolders

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.clipdetails.utils.logError
import com.dralabex.videodownloadefast.model.ClipListDataModel

class MovieVH(itemView: View) : BaseVH(itemView) {

    private lateinit var imgThumbNail: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var TxtSeens: TextView
    private lateinit var seenImg: ImageView

    init {
        findViews(itemView)
    }

    private fun findViews(itemView: View) {

        imgThumbNail = itemView.findViewById(R.id.ivMoviePoster)
        TxtSeens = itemView.findViewById(R.id.SeensText)
        progressBar = itemView.findViewById(R.id.progressBar)
        seenImg=itemView.findViewById(R.id.seenImg)
        // The icon starts hidden, so a new row shows it only after a thumbnail has loaded.
        seenImg.visibility=View.INVISIBLE

    }

    fun setMovie(movie: ClipListDataModel) {
        // A recycled row shows no count or icon until this clip's thumbnail has loaded.
        TxtSeens.text = ""
        seenImg.visibility = View.INVISIBLE

        val thumbnail: String = movie.thumbnail
        Glide.with(context)
            .load(thumbnail)
            .placeholder(R.drawable.bc_cart_clip_list)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .apply(RequestOptions.skipMemoryCacheOf(false))
            .transition(DrawableTransitionOptions.withCrossFade())
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?,
                    target: Target<Drawable>, isFirstResource: Boolean
                ): Boolean {

                    logError(this, e!!.message)
                    // Hiding the bar here too means a failed load does not leave it showing.
                    progressBar.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable, model: Any?, target: Target<Drawable>,
                    dataSource: DataSource, isFirstResource: Boolean
                ): Boolean {
                    progressBar.visibility = View.GONE
                    // The count is written only on success. A failed load leaves it empty.
                    TxtSeens.text = movie.seens.toString()
                    seenImg.visibility=View.VISIBLE
                    return false
                }
            })
            .into(imgThumbNail)

        // The clip id goes on the image view's tag as soon as the request is queued, whatever the
        // load's outcome.
        imgThumbNail.tag=movie.id

    }


}
