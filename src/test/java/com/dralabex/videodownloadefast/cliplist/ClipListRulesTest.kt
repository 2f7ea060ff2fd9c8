/*
 * Checks the clip list's rules without a full screen where possible: which tag a request uses,
 * which row type each adapter position gets, how the ad slot lookup falls back, and when the
 * scroll listener asks for more. The ad slots on ControllerAdService are static, so tearDown
 * clears both after each test.
 */
package com.dralabex.videodownloadefast.cliplist

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.dralabex.videodownloadefast.Driver
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.app.ControllerAdService
import com.dralabex.videodownloadefast.cliplist.ui.activities.ClipListActivity
import com.dralabex.videodownloadefast.cliplist.ui.adapters.MovieListAdapter
import com.dralabex.videodownloadefast.cliplist.utils.recyclerView.PaginationScrollListener
import com.dralabex.videodownloadefast.model.ClipListDataModel
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the list rests on: tag choice, row types, the paging trigger. */
@RunWith(RobolectricTestRunner::class)
class ClipListRulesTest {
    /**
     * Both ad slots are global, so they are cleared after every test to keep them from leaking
     * into the next.
     */
    @After fun tearDown() { ControllerAdService.unifiedNativeAd = null; ControllerAdService.unifiedNativeAd1 = null }

    @Test fun tagRule_titleArgBeatsClipTag_clipTagNormalised_elseTabTitle() {
        Driver.backend()
        val ctx = RuntimeEnvironment.getApplication()
        val prefs = ctx.getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE)
        prefs.edit().putString("ClipTag", "#Fun Ny").commit()
        val act = Robolectric.buildActivity(ClipListActivity::class.java).setup().get()
        val f = (act.findViewById<ViewPager>(R.id.viewpager)!!.adapter as ClipListActivity.ViewPagerAdapter).mFragmentList[0]
        // tagAfter idles, applies the change, idles again and reads LastTag, which is the tag the
        // last request actually used.
        val tagAfter = { change: () -> Unit -> Driver.idleUntil(2000) { false }; change(); Driver.idleUntil(2000) { false }; prefs.getString("LastTag", "") }
        // ClipTag "#Fun Ny" is normalised to "funny": the '#' and the space are dropped and the
        // letters lowercased.
        assertEquals("funny", tagAfter {})
        // A TagTitle argument on the fragment takes precedence over the stored ClipTag.
        assertEquals("Travel", tagAfter { f.arguments = Bundle().apply { putString("TagTitle", "Travel") }; f.RefreshThisFragment(false) })
        // A ClipTag of the string "null" counts as no tag, so the request falls back to "papular".
        assertEquals("papular", tagAfter { prefs.edit().putString("ClipTag", "null").commit(); f.RefreshThisFragment(true) })
    }

    @Test fun rowTypes_everyFifthAdBetweenClips_footerAfterLastClip() {
        val a = MovieListAdapter(RuntimeEnvironment.getApplication())
        a.setMovies(MutableList(10) { ClipListDataModel(it, "", "", "", "", 0, 0, "") })
        a.addLoadingFooter()
        // Ten clips, plus ad rows at positions 5 and 10, plus the footer, gives 13.
        assertEquals(13, a.itemCount)
        val types = { (0..12).map { a.getItemViewType(it) } }
        // Type 0 is a clip, 1 the footer and 3 an ad slot with no ad loaded. Loading an ad turns
        // each slot into type 2.
        assertEquals(listOf(0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 3, 0, 1), types())
        ControllerAdService.unifiedNativeAd = TestAd(Uri.parse("http://x/a.jpg"))
        assertEquals(listOf(0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 2, 0, 1), types())
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // Binds every clip row and collects its poster tag. Position p shows clip p minus the ad
        // rows before it, so position 11 shows clip 9.
        val shown = (0..11).filter { types()[it] == 0 }.map { p ->
            a.createViewHolder(parent, 0).also { a.bindViewHolder(it, p) }.itemView.findViewById<ImageView>(R.id.ivMoviePoster)!!.tag }
        assertEquals((0..9).toList(), shown) // each clip has its row
        a.removeLoadingFooter()
        // Removing the footer takes the count to 12 and leaves the clip list untouched.
        assertEquals(12, a.itemCount); assertEquals((0..9).toList(), a.moviesList.map { it.id })
    }

    @Test fun nativeAd_aFilledSlotIsFoundWhateverTheDraw() {
        ControllerAdService.unifiedNativeAd1 = TestAd(Uri.parse("http://x/a.jpg"))
        // Only the second slot is filled, yet all 200 lookups return it, so the lookup finds a
        // filled slot whichever slot it tries first.
        assertTrue((1..200).all { ControllerAdService.GetaUnifiedNativeAd() === ControllerAdService.unifiedNativeAd1 })
    }

    @Test fun pagingTrigger_onlyAtLastItem_notWhileLoadingOrAtLastPage() {
        var last = 0; var loading = false; var lastPage = false; var calls = 0
        val lm = object : LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            override fun findLastVisibleItemPosition() = last
            override fun getItemCount() = 10
        }
        val l = object : PaginationScrollListener(lm) {
            override fun loadMoreItems() { calls++ }
            override val isLastPage get() = lastPage
            override val isLoading get() = loading
        }
        val rv = androidx.recyclerview.widget.RecyclerView(RuntimeEnvironment.getApplication())
        // Cases in order: last visible 8 of 10 does nothing; 9 loads once; 9 while loading does
        // nothing; 9 on the last page does nothing.
        val results = listOf(8 to "", 9 to "", 9 to "loading", 9 to "lastPage").map { (pos, flag) ->
            last = pos; loading = flag == "loading"; lastPage = flag == "lastPage"
            // calls is reset for each case, and dy 10 counts as a downward scroll.
            calls = 0; l.onScrolled(rv, 0, 10); calls
        }
        assertEquals(listOf(0, 1, 0, 0), results)
    }
}
