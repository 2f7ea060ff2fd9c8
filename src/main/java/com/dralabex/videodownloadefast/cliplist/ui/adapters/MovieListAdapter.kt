package com.dralabex.videodownloadefast.cliplist.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.app.ControllerAdService
import com.dralabex.videodownloadefast.cliplist.ui.adapters.viewHolders.LoadingVH
import com.dralabex.videodownloadefast.cliplist.ui.adapters.viewHolders.MovieVH
import com.dralabex.videodownloadefast.cliplist.ui.adapters.viewHolders.NativeVH
import com.dralabex.videodownloadefast.model.ClipListDataModel

/**
 * Adapter for a clip list. Positions 5, 10, 15… are ad rows between the clips, and while
 * isLoadingAdded is set a loading footer row follows the last clip.
 */
class MovieListAdapter (val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var moviesList: MutableList<ClipListDataModel> = ArrayList()
    private var isLoadingAdded = false
    private var ITEM = 0
    private val LOADING = 1
    private val NATIVE = 2
    private val LOADINGNATIVE = 3

    /**
     * Replaces the reference without notifying the view. Later add and remove calls change the
     * caller's list directly.
     */
    fun setMovies(moviesList: MutableList<ClipListDataModel>) {
        this.moviesList = moviesList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {
            ITEM -> {
                val viewItem = inflater.inflate(R.layout.movie_list_item, parent, false)
                return MovieVH(
                    viewItem
                )
            }
            LOADING -> {
                val viewLoading = inflater.inflate(R.layout.load_more_progress, parent, false)
                return LoadingVH(
                    viewLoading
                )
            }
            NATIVE -> {
                val viewNative = inflater.inflate(R.layout.native_ad_thumbnails, parent, false)
                return NativeVH(
                    viewNative
                )
            }
            LOADINGNATIVE -> {
                val LoadViewNative = inflater.inflate(R.layout.load_native_loading, parent, false)
                return LoadingVH(
                    LoadViewNative
                )
            }
        }
        // Reached only for a viewType outside the four constants above.
        throw IllegalArgumentException("Wrong view type")
    }

    override fun getItemCount() = clipRows() + if (isLoadingAdded) 1 else 0

    // The rows up to the last clip: n clips take n + (n - 2) / 4 rows, e.g. 6 clips take 7.
    private fun clipRows() = moviesList.size + (moviesList.size - 2) / 4

    override fun getItemViewType(position: Int): Int {

        // The footer check comes first. With 9 clips and the footer flag set, position 10 is
        // LOADING, not an ad slot.
        return if (position == clipRows() && isLoadingAdded) {
            LOADING
        } else if ((position % 5) == 0 && position != 0) {
            // Every fifth row is an ad slot; it shows a placeholder until an ad with images is available
            val nativeAd = ControllerAdService.GetaUnifiedNativeAd()
            // The type depends on the ad state at the moment of the call, so one position can
            // report different types over time.
            when (nativeAd) {
                null -> {
                    LOADINGNATIVE
                }
                else -> {
                    if (nativeAd.images.size >= 1) {
                        NATIVE
                    } else {
                        LOADINGNATIVE
                    }
                }
            }
        } else {
            ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ITEM -> {
                // Each ad row before this position shifts the clips by one.
                val item = moviesList[position - position / 5]
                (holder as MovieVH).setMovie(item)
            }
            LOADING -> {
            }
            NATIVE -> {
                // The ad is fetched again at bind time, not kept from getItemViewType.
                val nativeAd = ControllerAdService.GetaUnifiedNativeAd()
                // Requires the root of native_ad_thumbnails to be a UnifiedNativeAdView.
                val view = holder.itemView as UnifiedNativeAdView
                (holder as NativeVH).SetnativeView(nativeAd, view,context)

            }
            LOADINGNATIVE -> {
            }
        }
    }


    fun add(r: ClipListDataModel) {
        val rows = clipRows()
        moviesList.add(r)
        // The clip's row, and the ad row before it when it starts a new group.
        notifyItemRangeInserted(rows, clipRows() - rows)
    }

    /**
     * Each element gets its own insert notification.
     */
    fun addAll(movies: List<ClipListDataModel>) {
        for (result in movies) {
            add(result)
        }
    }

    /**
     * indexOf uses equals and removes only the first match. Null or absent values change nothing.
     */
    fun remove(r: ClipListDataModel?) {
        val position = moviesList.indexOf(r)
        if (position > -1) {
            moviesList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * The flag is cleared first. Items are then removed from index 0 one at a time, with a
     * notification for each.
     */
    fun clear() {
        isLoadingAdded = false
        while (itemCount > 0) {
            remove(getItem(0))
        }
    }

    fun isEmpty(): Boolean {
        return itemCount == 0
    }

    /**
     * The footer has no entry in moviesList: it is the row after the last element.
     */
    fun addLoadingFooter() {
        isLoadingAdded = true
        notifyItemInserted(clipRows())
    }

    fun removeLoadingFooter() {
        isLoadingAdded = false
        notifyItemRemoved(clipRows())
    }

    fun getItem(position: Int): ClipListDataModel {
        return moviesList[position]
    }
}
