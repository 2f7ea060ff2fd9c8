/*
 * Checks the rules behind the player's paging and ads. window compares the adapter's fragment map
 * with an expected page range, ties page p to Room index 3 + p (clip 19 sits at index 3), and
 * checks that only the selected page plays. The ad test sets both thresholds in prefs, then reads
 * getFragment repeatedly, so the call order decides each result.
 */
package com.dralabex.videodownloadefast.clipdetails

import androidx.recyclerview.widget.RecyclerView
import com.dralabex.videodownloadefast.Driver
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.app.ControllerAdService
import com.dralabex.videodownloadefast.clipdetails.Player.adapter
import com.dralabex.videodownloadefast.clipdetails.Player.clipOf
import com.dralabex.videodownloadefast.clipdetails.Player.go
import com.dralabex.videodownloadefast.clipdetails.Player.open
import com.dralabex.videodownloadefast.clipdetails.Player.player
import com.dralabex.videodownloadefast.clipdetails.Player.start
import com.dralabex.videodownloadefast.clipdetails.ui.VideoView.NativeViewFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the player rests on: the paging window (onPageSelected) and the ad threshold (getFragment). */
@RunWith(RobolectricTestRunner::class)
class PlayerRulesTest {
    /**
     * Stops the backend that start brought up, so it does not carry over into the next test.
     */
    @After fun stop() = Driver.stopBackend()

    /** Page p shows clip start + p; only the selected page plays; the window is kept both ways. */
    private fun window(selected: Int, pages: IntRange) {
        // The keys must equal the range exactly, so a page kept too long or built too early fails.
        assertEquals(pages.toSet(), adapter.fragMap.keys)
        for (p in pages) {
            assertEquals(Player.room[3 + p].id, clipOf(adapter.fragMap[p]!!).id)
            assertEquals("page $p plays", p == selected, player(p).playWhenReady)
        }
    }

    /**
     * The window is the selected page plus two either side, clipped at 0. Selecting 3 keeps 1..5,
     * selecting 4 keeps 2..6, and returning to 2 keeps 0..4 again.
     */
    @Test fun pagingWindowForwardAndBack() {
        start(19); open() // clip 19 is Room index 3
        window(0, 0..2)
        go(1); window(1, 0..3)
        go(2); window(2, 0..4)
        go(3); window(3, 1..5)
        go(4); window(4, 2..6)
        go(3); window(3, 1..5)
        go(2); window(2, 0..4)
    }

    @Test fun noSavedClipStartsAtTheFirst_pageViewBuiltAgainGetsAPlayer_pagerToldOfFetchedClips() {
        // Id 999 matches no clip, so the screen opens at Room index 0.
        start(999); open()
        assertEquals(Player.room[0].id, clipOf(adapter.fragMap[0]!!).id)
        var told = 0
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onItemRangeInserted(s: Int, n: Int) { told += n } })
        (Player.pager.getChildAt(0) as RecyclerView).setItemViewCacheSize(0) // pages' views go as they leave
        // Leaving page 0 and coming back rebuilds its view, and the rebuilt view must get a player
        // with one item that plays.
        go(1); go(0)
        assertEquals(1, player(0).mediaItemCount); assertTrue(player(0).playWhenReady)
        go(1); go(2) // page 4 is built, and 10 more clips fetched
        // The observer adds up inserted items, and a fetched page of ten must be reported as one
        // insertion of 10.
        assertTrue(Driver.idleUntil { told == 10 })
    }

    /**
     * Calls getFragment(3) n times. Each call advances the ad count, so the string shows which
     * calls produced an ad.
     */
    private fun kinds(n: Int) = (1..n).joinToString("") { if (adapter.getFragment(3) is NativeViewFragment) "A" else "V" }

    @Test fun adAfterFirstCountThenEveryCountOnlyWithImage() {
        start(19)
        Player.prefs.edit().putInt("Ads_Full_First_Count", 2).putInt("Ads_Full_Count", 3).commit()
        ControllerAdService.unifiedNativeAd = Player.Ad()
        open()
        // With the first count at 2, pages 0 and 1 are videos and page 2 is the first ad.
        assertEquals("VVA", (0..2).joinToString("") { if (adapter.fragMap[it] is NativeViewFragment) "A" else "V" })
        // With Ads_Full_Count 3, the pattern from then on is three videos followed by one ad.
        assertEquals("VVVAVVVA", kinds(8))
        ControllerAdService.unifiedNativeAd = Player.Ad(images = false)
        // An ad without images yields no ad page at all.
        assertEquals("VVVVVV", kinds(6))
        go(2); assertEquals("Test headline", Player.text(2, R.id.headline)) // its ad lost the image: placeholder
    }
}
