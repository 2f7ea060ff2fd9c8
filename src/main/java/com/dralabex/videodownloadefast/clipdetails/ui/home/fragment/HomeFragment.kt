/*
 * Plays a list of clips in a ViewPager2. It asks ClipViewModel for the clips, takes the first list
 * delivered, and starts at the clip whose id matches a value read from shared preferences. Page p
 * shows clip indexCurrentClip + p. On each page change, the selected player starts, its neighbour
 * pauses, a player three pages away is released, and a page two steps ahead is added.
 * indexPosition is shared by the page callback and BackPressed, and both need HandleBase to have
 * assigned videosPagerAdapter first.
 */
package com.dralabex.videodownloadefast.clipdetails.ui.home.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.clipdetails.ui.home.adapter.VideosPagerAdapter
import com.dralabex.videodownloadefast.model.ClipListDataModel
import com.dralabex.videodownloadefast.viewmodel.ClipViewModel
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.Disposable

@AndroidEntryPoint(Fragment::class)
class HomeFragment : Hilt_HomeFragment(R.layout.fragment_home) {

    private lateinit var clipViewModel: ClipViewModel
    private var liveData: LiveData<List<ClipListDataModel>>? = null
    private var moviesDisposable: Disposable? = null
    /**
     * Assigned only in HandleBase, so page callbacks or BackPressed arriving before data would hit
     * an uninitialized lateinit.
     */
    private lateinit var videosPagerAdapter: VideosPagerAdapter

    /**
     * Last selected page, compared with the new position to tell forward swipes from backward
     * ones.
     */
    private var indexPosition: Int = 0

    private var thiscontext: Context? = null

    /**
     * List index of the clip on page 0, e.g. start 4 means page 2 shows clip 6.
     */
    private var indexCurrentClip: Int = 0


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        thiscontext = context

        clipViewModel = ViewModelProvider(this).get(ClipViewModel::class.java)
        liveData = clipViewModel.GetClips(thiscontext!!)

        // Null lists are ignored, and only the first non-null list reaches HandleBase, which
        // detaches this observer.
        liveData!!.observe(viewLifecycleOwner) { dataList ->
            dataList?.let {
                println()
                HandleBase(it)
            }
        }

        requireView().findViewById<ViewPager2>(R.id.view_pager_stories).apply {

            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {


                    // Reselecting the same position matches neither branch, so no player changes
                    // state.
                    if (indexPosition < position) {
                        //forward

                        indexPosition = position

                        //release previous

                        if (position - 3 >= 0) {
                            // E.g. moving forward to page 5 releases page 2, pauses 4, plays 5 and
                            // adds page 7 with clip indexCurrentClip + 7.
                            videosPagerAdapter.releaseVideo(position - 3)
                        }

                        if (position - 1 >= 0) {
                            videosPagerAdapter.pauseVideo(position - 1)
                        }

                        videosPagerAdapter.playVideo(position)

                        videosPagerAdapter.addFragment(
                            position + 2,
                            (getIndexCurrentClip() + position + 2)
                        )


                    } else if (indexPosition > position) {

                        //back
                        indexPosition = position

                        // Backward mirror: moving back to page 3 releases 6, pauses 4, plays 3 and
                        // adds page 1; only the added page is bounds-checked.
                        videosPagerAdapter.releaseVideo(position + 3)

                        videosPagerAdapter.pauseVideo(position + 1)

                        videosPagerAdapter.playVideo(position)

                        if (position - 2 >= 0) {
                            videosPagerAdapter.addFragment(
                                position - 2,
                                (getIndexCurrentClip() + position - 2)
                            )
                        }


                    }

                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })

        }

    }

    private fun HandleBase(dataList: List<ClipListDataModel>) {
        // Removing observers first makes this setup run once even if the LiveData emits again.
        liveData!!.removeObservers(viewLifecycleOwner)

        // The last entry whose id equals the stored value wins. If none match, indexCurrentClip
        // keeps its previous value, which is initially 0, the first clip.
        for (i in dataList.indices) {
            if (dataList[i].id == loadCurrentIndexClipFromPref(thiscontext!!)) {
                indexCurrentClip = i
            }
        }

        videosPagerAdapter = VideosPagerAdapter(
            this@HomeFragment,
            dataList,
            indexCurrentClip,
            requireActivity()
        )
        val pager = requireView().findViewById<ViewPager2>(R.id.view_pager_stories)

        pager.adapter = videosPagerAdapter

        // Pages 0 to 2 are primed, and the later two only when clips exist, e.g. 5 clips starting
        // at index 3 adds pages 0 and 1 only.
        videosPagerAdapter.addFragment(0, indexCurrentClip)
        videosPagerAdapter.playVideo(0)

        if (dataList.size > (indexCurrentClip + 1)) {
            videosPagerAdapter.addFragment(1, indexCurrentClip + 1)
        }
        if (dataList.size > (indexCurrentClip + 2)) {
            videosPagerAdapter.addFragment(2, indexCurrentClip + 2)
        }

    }

    private fun handleError(error: Throwable) {
        Toast.makeText(context, "Check your internet Connection", Toast.LENGTH_SHORT).show()
        // Falls back to the bundled JSON resource, parsed by Gson into the same model list, then
        // runs the normal setup.
        val inputAsString =
            context?.resources?.openRawResource(R.raw.stories_data)!!.bufferedReader().use { it.readText() }
        val dataList: ArrayList<ClipListDataModel> =
            Gson().fromJson(inputAsString, object : TypeToken<ArrayList<ClipListDataModel>>() {}.type)
        HandleBase(dataList)
    }

    fun loadCurrentIndexClipFromPref(context: Context): Int {

        // With no stored value this returns 0, so a clip whose id is 0 becomes the start clip.
        var shared: SharedPreferences = context.getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE);

        return shared.getInt("CurrentClipIndex", 0);
    }

    fun BackPressed() {

        // Releases players from indexPosition - 2 to + 2 after clearing the adapter, with upper
        // indexes checked against fragMap.size and lower ones against 0.
        videosPagerAdapter.removeAll()

        if ((indexPosition + 2) < videosPagerAdapter.fragMap.size) {
            videosPagerAdapter.releaseVideo(indexPosition + 2)
            Log.e("release", "releasePlayer: index +2 ")
        }
        if ((indexPosition + 1) < videosPagerAdapter.fragMap.size) {
            videosPagerAdapter.releaseVideo(indexPosition + 1)
            Log.e("release", "releasePlayer: index + 1 ")
        }
        videosPagerAdapter.releaseVideo(indexPosition)

        Log.e("release", "releasePlayer: index")

        if ((indexPosition - 1) >= 0) {
            videosPagerAdapter.releaseVideo(indexPosition - 1)
            Log.e("release", "releasePlayer: index -1 ")
        }
        if ((indexPosition - 2) >= 0) {
            videosPagerAdapter.releaseVideo(indexPosition - 2)
            Log.e("release", "releasePlayer: index -2 ")
        }

    }

    private val mAnimator =
        ViewPager2.PageTransformer { page, position ->
            val absPos = Math.abs(position)
            page.rotation = 0f
            page.translationY = 0f
            page.translationX = 0f
            // pages further than one width away shrink to nothing
            val scale = if (absPos > 1) 0f else 1 - absPos
            page.scaleX = scale
            page.scaleY = scale
        }

    fun getThiscontext(): Context? {
        return thiscontext
    }

    fun setThiscontext(context: Context?) {
        thiscontext = context
    }

    fun getIndexCurrentClip(): Int {
        return indexCurrentClip
    }

    fun setIndexCurrentClip(index: Int) {
        indexCurrentClip = index
    }

    fun getLiveData(): LiveData<List<ClipListDataModel>>? {
        return liveData
    }

    fun setLiveData(value: LiveData<List<ClipListDataModel>>?) {
        liveData = value
    }

}
