/*
 * Feeds a ViewPager2 with clip pages, inserts a native ad page after a set number of clips, and
 * loads more clips from the network as the user nears the end. The host calls addFragment for a
 * position, getFragment picks an ad or a VideoViewFragment for it, and createFragment later
 * returns that stored fragment. Fetched clips are appended to ClipDataList on the main thread and
 * announced with notifyItemRangeInserted; when the request fails, a bundled JSON list is appended
 * instead. Play, pause, seek and release calls reach the fragment stored for a position.
 */
package com.dralabex.videodownloadefast.clipdetails.ui.home.adapter

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.app.Constants
import com.dralabex.videodownloadefast.app.ControllerAdService
import com.dralabex.videodownloadefast.app.MyApp
import com.dralabex.videodownloadefast.app.UtilController
import com.dralabex.videodownloadefast.clipdetails.ui.VideoView.NativeViewFragment
import com.dralabex.videodownloadefast.clipdetails.ui.VideoView.VideoViewFragment
import com.dralabex.videodownloadefast.clipdetails.work.PreCachingService
import com.dralabex.videodownloadefast.cliplist.network.ApiClientClips
import com.dralabex.videodownloadefast.cliplist.network.api.PostData
import com.dralabex.videodownloadefast.model.ClipListDataModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Pages are built lazily. addFragment must fill fragMap for a position before the pager asks
 * createFragment for it, or the !! throws. indexCurrentClip is an offset added to the position
 * when deciding to fetch more clips.
 */
class VideosPagerAdapter(
    val fragment: Fragment,
    var dataList: List<ClipListDataModel>,
    var indexCurrentClip: Int,
    val requireActivity: FragmentActivity
) : FragmentStateAdapter(fragment) {
    /**
     * A private copy, so appended clips never change the list the caller passed; getItemCount
     * grows with it.
     */
    private var ClipDataList = dataList.toMutableList()

    override fun getItemCount(): Int = ClipDataList.size

    override fun createFragment(position: Int): Fragment = fragMap[position]!!
    val fragMap = mutableMapOf<Int, Fragment>()
    /**
     * An existing entry is kept, so a second call for the same scroll position neither builds a
     * new page nor advances the ad counter in getFragment.
     */
    public fun addFragment(positionScroll: Int, positionClip: Int) {
        if (fragMap[positionScroll] == null)
            fragMap.set(positionScroll, getFragment(positionClip))
    }

    fun removeFragment(position: Int) {
        fragMap.remove(position)
    }

    /**
     * Releases every stored player but leaves all entries in fragMap.
     */
    fun removeAll() {
        fragMap.values.iterator().forEach {
            if (it is VideoViewFragment) {
                it.releasePlayer()
            }
        }
    }

    /**
     * Only video entries are removed after release; an ad page stays mapped, so addFragment reuses
     * it.
     */
    fun releaseVideo(position: Int) {
        if (fragMap[position] is VideoViewFragment) {
            (fragMap[position] as VideoViewFragment).releasePlayer()
            removeFragment(position)
        }
    }

    fun playVideo(position: Int) {
        if (fragMap[position] is VideoViewFragment) {
            (fragMap[position] as VideoViewFragment).playVideo()
        }
    }

    fun pauseVideo(position: Int) {
        Log.e("tag", "pauseVideo:  " + "start " + " " + position)
        if (fragMap[position] is VideoViewFragment) {
            Log.e("tag", "pauseVideo:  " + "pause" + " " + position)
            (fragMap[position] as VideoViewFragment).pauseVideo()
        }


        Log.e("tag", "pauseVideo:  " + "end " + " " + position)
    }

    fun seekVideo(position: Int) {
        (fragMap[position] as VideoViewFragment).seekVideo()
    }

    fun getFragment(position: Int): Fragment {

        val unifiedNativeAd = ControllerAdService.GetaUnifiedNativeAd()
        ++clipCountHasSeen
        // With the default thresholds, the first ad needs clipCountHasSeen > 5, so the sixth call
        // returns it if a loaded ad has at least one image. The count then resets, and later ads
        // need a count above 10, so an ad comes on every eleventh call. Without a usable ad, the
        // count keeps rising and the ad appears on the next call that has one.
        if (clipCountHasSeen > getSettingForAds(requireActivity)
            && unifiedNativeAd != null
            && unifiedNativeAd.images.size >= 1
        ) {
            hasSeenFirst = true
            clipCountHasSeen = 0
            return NativeViewFragment()
        }
        // Fetches more clips when no more than 6 remain past indexCurrentClip + position. For
        // example, indexCurrentClip = 0 and position = 4 with 10 clips triggers a fetch. The fetch
        // is asynchronous, so the index below reads the list as it is now.
        if (ClipDataList.size <= indexCurrentClip + position + 6)
            AddClip(requireActivity)
        Constants.pos = position
        // Plain http addresses are rewritten to https; a null address stays null.
        val videoAddress = ClipDataList[position].address?.replace("http://", "https://", false)
        Glide.with(requireActivity).load(videoAddress)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .apply(RequestOptions.skipMemoryCacheOf(false))

        currentFrag = VideoViewFragment.newInstance(ClipDataList[position], requireActivity)

        return currentFrag!!
    }

    private var currentFrag: VideoViewFragment? = null
    private var clipCountHasSeen = 0
    private var hasSeenFirst = false

    private fun startPreCaching(storyArrList: ArrayList<ClipListDataModel>) {
        val videoUrls = arrayOfNulls<String>(storyArrList.size)
        storyArrList.mapIndexed { index, clip: ClipListDataModel ->
            videoUrls[index] = clip.address
        }
        val data = Data.Builder().putStringArray("KEY_STORY_DATA", videoUrls).build()
        val downloadRequest =
            OneTimeWorkRequest.Builder(PreCachingService::class.java).setInputData(data)
                .build() // Request type must be OneTimeWorkRequest type
        WorkManager.getInstance(MyApp.context!!).enqueue(downloadRequest)
    }

    /**
     * Each call asks for the next stored page because getLastPage advances it, so repeated calls
     * from getFragment fetch successive pages. The request runs on the IO scheduler, and its
     * result is handled on the main thread, where the list is changed and the pager is notified.
     */
    private fun AddClip(requireActivity: FragmentActivity) {
        val response: Observable<ArrayList<ClipListDataModel>> =
            ApiClientClips.getMoviesApi().GetClipList(
                PostData(
                    UtilController.GetAndroidId(requireActivity), "2.5.0",
                    getLastTag(requireActivity), "YOUR_API_SECRET",
                    getLastPage(requireActivity)
                )
            )
        response
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> setMovies(result) },
                { error -> handleError(error) }
            )

    }

    /**
     * Reads the last tag from the SharesTipTop preferences, falling back to "recent".
     */
    private fun getLastTag(requireActivity: FragmentActivity): String {

        val pref = this.requireActivity.getSharedPreferences(
            "SharesTipTop", Context.MODE_PRIVATE
        )
        return pref.getString("LastTag", "recent").toString()
    }

    /**
     * Increments the stored page before returning it, so with nothing saved the first request asks
     * for page 1, and the count carries over between launches.
     */
    private fun getLastPage(requireActivity: FragmentActivity): Int {

        val pref = requireActivity.getSharedPreferences(
            "SharesTipTop", Context.MODE_PRIVATE
        )
        var pageNumber = pref.getInt("LastPage", 0)


        pageNumber++
        val pageInc = pref.edit()
        pageInc.putInt("LastPage", pageNumber)
        pageInc.apply()
        pageInc.commit()
        return pageNumber
    }

    private fun setMovies(moviesList: ArrayList<ClipListDataModel>) {
        ClipDataList.addAll(moviesList)
        // The range starts at the old size: 10 clips plus 5 fetched gives a size of 15, so the
        // insert is reported at position 10 with a count of 5.
        notifyItemRangeInserted(ClipDataList.size - moviesList.size, moviesList.size)
    }

    /**
     * On any request failure, the bundled stories_data JSON is parsed and appended the same way as
     * fetched clips, after a toast about the connection.
     */
    private fun handleError(error: Throwable) {

        println(error.message)
        val jsonFileString = requireActivity.resources
            .openRawResource(R.raw.stories_data)
            .bufferedReader()
            .use { it.readText() }
        val gson = Gson()
        val clips: ArrayList<ClipListDataModel> =
            gson.fromJson(jsonFileString, object : TypeToken<ArrayList<ClipListDataModel>>() {}.type)
        Toast.makeText(MyApp.context, "Check your internet Connection", Toast.LENGTH_SHORT).show()

        ClipDataList.addAll(clips)
        notifyItemRangeInserted(ClipDataList.size - clips.size, clips.size)
    }

    /**
     * The first ad waits for Ads_Full_First_Count pages (default 5), and each later ad waits for
     * Ads_Full_Count pages (default 10).
     */
    private fun getSettingForAds(requireActivity: FragmentActivity): Int {
        val pref = requireActivity.getSharedPreferences(
            "SharesTipTop", Context.MODE_PRIVATE
        )
        return if (hasSeenFirst) pref.getInt("Ads_Full_Count", 10)
        else pref.getInt(
            "Ads_Full_First_Count", 5
        )
    }
}
