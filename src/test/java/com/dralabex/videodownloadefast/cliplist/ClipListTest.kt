/*
 * Runs ClipListActivity as the app opens it, against the backend that setUp starts before each
 * test. open builds the activity, and the frag, rv and clips helpers reach each tab's RecyclerView
 * and its adapter's list. Driver.idleUntil polls until loading settles. served asks the API
 * directly for every page of a tag, so tests know the exact ids the list should end with. state
 * builds a failure message from LastPage, the clip count and LastTag. tearDown resets the ad slot
 * and the Rx plugin hooks, which some tests replace with a hand-run IO queue.
 */
package com.dralabex.videodownloadefast.cliplist

import android.Manifest.permission.*
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.View.INVISIBLE
import android.view.ViewGroup
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.dralabex.videodownloadefast.Driver
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.app.ControllerAdService
import com.dralabex.videodownloadefast.app.MainUnityActivity
import com.dralabex.videodownloadefast.clipdetails.room.ClipDatabase
import com.dralabex.videodownloadefast.clipdetails.ui.main.activity.VideoPlayerActivity
import com.dralabex.videodownloadefast.cliplist.network.ApiClientClips
import com.dralabex.videodownloadefast.cliplist.network.api.PostData
import com.dralabex.videodownloadefast.cliplist.ui.activities.ClipListActivity
import com.dralabex.videodownloadefast.cliplist.ui.activities.Fragment.ClipListFrag
import com.dralabex.videodownloadefast.cliplist.ui.adapters.MovieListAdapter
import com.dralabex.videodownloadefast.cliplist.ui.adapters.viewHolders.LoadingVH
import com.dralabex.videodownloadefast.cliplist.ui.adapters.viewHolders.MovieVH
import com.dralabex.videodownloadefast.cliplist.ui.adapters.viewHolders.NativeVH
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The clip list's jobs through ClipListActivity as the app opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ClipListTest {
    private lateinit var ctl: ActivityController<ClipListActivity>
    private val act get() = ctl.get()
    private val prefs get() = act.getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE)

    @Before fun setUp() { Driver.backend() }
    @After fun tearDown() { ControllerAdService.unifiedNativeAd = null; RxJavaPlugins.reset() }

    /**
     * setup takes the activity through create, start and resume.
     */
    private fun open(): ClipListActivity { ctl = Robolectric.buildActivity(ClipListActivity::class.java).setup(); return act }
    private fun frag(i: Int = 0, a: ClipListActivity = act) =
        (a.findViewById<ViewPager>(R.id.viewpager)!!.adapter as ClipListActivity.ViewPagerAdapter).mFragmentList[i]
    private fun rv(f: ClipListFrag = frag()) = f.requireView().findViewById<RecyclerView>(R.id.rvList)!!
    /**
     * Gives an empty list while the fragment has no view yet, so polls made during start-up do not
     * throw.
     */
    private fun clips(f: ClipListFrag = frag()) = f.view?.let { (rv(f).adapter as MovieListAdapter).moviesList } ?: emptyList()
    /**
     * LastPage holds the number of the last page the list requested.
     */
    private fun page() = prefs.getInt("LastPage", 0)
    private fun loaded(n: Int = 10, f: ClipListFrag = frag()) = Driver.idleUntil { clips(f).size == n }
    private fun ids(f: ClipListFrag = frag()) = clips(f).map { it.id }
    /**
     * Scrolling far past the end brings the last row into view, which triggers the paging
     * listener.
     */
    private fun scrollToEnd() = rv().scrollBy(0, 100_000)
    /** Scrolls [f]'s list to its end until the empty page's no-data button shows. */
    private fun toNoData(f: ClipListFrag = frag()) = Driver.idleUntil { f.view?.let { rv(f).scrollBy(0, 100_000); it.findViewById<Button>(R.id.tryNoData) } != null }
    /** The ids the stand-in serves for [tag], page by page up to the first empty one. */
    private fun served(tag: String) = generateSequence(1) { it + 1 }.map { p ->
        ApiClientClips.getMoviesApi().GetClipList(PostData("test", "2.5.0", tag, "API_KEY_PLACEHOLDER", p)).blockingFirst().map { it.id }
    }.takeWhile { it.isNotEmpty() }.flatten().toList()
    private fun state() = "page ${page()} clips ${clips().size} tag ${prefs.getString("LastTag", "")}"
    /**
     * Polls until the fragment's view holds a view with that id, then returns it.
     */
    private fun <T> find(id: Int, f: ClipListFrag = frag()) = Driver.run { var v: T? = null; idleUntil { v = f.view?.findViewById(id); v != null }; v!! }

    /**
     * Both tabs load page 1 and store it in Room. A row shows its view count only once its
     * thumbnail has loaded, and the tab icons follow the selected tab.
     */
    @Test fun bothTabsShowPage1_storedInRoom_iconsFollowTab() {
        open()
        assertTrue(loaded(10, frag(0)) && loaded(10, frag(1)))
        val first = clips()[0]
        assertTrue("view count after thumbnail", Driver.idleUntil { rv().getChildAt(0)?.findViewById<TextView>(R.id.SeensText)?.text == first.seens.toString() })
        (rv().getChildViewHolder(rv().getChildAt(0)) as MovieVH).setMovie(clips()[1].copy(thumbnail = "http://127.0.0.1:9/none.jpg")) // recycled
        Driver.idleUntil(1000) { false }
        // A recycled row rebound to a clip whose thumbnail cannot load must not keep the previous
        // clip's count: the text is empty and the seen icon hidden.
        rv().getChildAt(0).run { assertEquals("" to INVISIBLE, findViewById<TextView>(R.id.SeensText)!!.text.toString() to findViewById<ImageView>(R.id.seenImg)!!.visibility) }
        val want = (clips(frag(0)) + clips(frag(1))).map { it.id }.toSet()
        // Reads the stored ids straight from Clip_Table with a raw query.
        val stored = { ClipDatabase.getDatabaseClient(act).query("SELECT id FROM Clip_Table", null).use { c -> generateSequence { if (c.moveToNext()) c.getInt(0) else null }.toSet() } }
        assertTrue(Driver.idleUntil { stored().containsAll(want) })
        val tabs = act.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)!!
        val icons = { (0..1).map { shadowOf(tabs.getTabAt(it)!!.icon).createdFromResId } }
        assertEquals(listOf(R.drawable.ic_pupolar_clicked, R.drawable.ic_recent_noclick), icons())
        tabs.getTabAt(1)!!.select(); Driver.idleUntil(500) { false }
        assertEquals(listOf(R.drawable.ic_pupolar_noclick, R.drawable.ic_recent_clicked), icons())
    }

    /**
     * Papular serves pages of 10, 10 and 5, so paging reaches 20 and then all 25. Reaching the
     * empty page 4 shows the no-data button, and tapping it reloads from page 1.
     */
    @Test fun scrollLoadsNextPages_emptyPageShowsNoData_whichReloads() {
        val all = served("papular") // pages of 10, 10 and 5, then an empty page 4
        open(); assertTrue(loaded()); assertEquals(all.take(10), ids())
        scrollToEnd(); assertTrue(state(), Driver.idleUntil { page() == 2 && ids() == all.take(20) })
        assertTrue(state(), toNoData())
        // LastPage is 4 because the empty page was requested too.
        assertEquals(state(), 4, page()); assertEquals(all, ids())
        frag().requireView().findViewById<Button>(R.id.tryNoData)!!.performClick()
        // The reload resets the list to page 1's ten clips, and the next scroll pages normally
        // again.
        assertTrue(state(), Driver.idleUntil { page() == 1 && ids() == all.take(10) })
        scrollToEnd(); assertTrue(state(), Driver.idleUntil { page() == 2 && ids() == all.take(20) })
    }

    @Test fun pullToRefreshReloadsPage1() {
        open(); assertTrue(loaded())
        scrollToEnd(); assertTrue(state(), Driver.idleUntil { page() == 2 && clips().size == 20 })
        rv().scrollBy(0, -100_000) // a pull starts at the top
        val swipe = frag().requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Idles the looper for a second so the refresh's posted work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(state(), Driver.idleUntil { page() == 1 && clips().size == 10 })
    }

    /**
     * A progress dialog shows while the tags load, then a chooser lists them, each starting with
     * '#'. Picking #music reloads the list for that tag.
     */
    @Test fun hashtagChooserReloadsForTag() {
        open(); assertTrue(loaded())
        frag().requireView().findViewById<FrameLayout>(R.id.hashtags)!!.performClick()
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        // ProgressDialog is itself an AlertDialog, so the wait is for a newer alert dialog of
        // another kind.
        assertTrue(Driver.idleUntil { ShadowAlertDialog.getLatestAlertDialog() !is ProgressDialog })
        val chooser = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val items = shadowOf(chooser).items.map { it.toString() }
        assertTrue(items.toString(), items.isNotEmpty() && items.all { it.startsWith("#") } && "#music" in items)
        assertFalse(progress.isShowing)
        shadowOf(chooser).clickOnItem(items.indexOf("#music")) // fewer clips than a page
        assertTrue(state(), Driver.idleUntil { prefs.getString("LastTag", "") == "music" } && toNoData())
        // The list must hold every id served for music, in order, with no leftovers from the
        // earlier tag.
        assertEquals(served("music"), ids())
    }

    /**
     * Opening offline shows a retry button, and retrying once the backend is back loads page 1. A
     * failed page 2 shows the retry again.
     */
    @Test fun noInternetViewRetries() {
        Driver.stopBackend(); open()
        val retry = find<Button>(R.id.tryNoAgain)
        Driver.backend(); retry.performClick()
        assertTrue(state(), loaded())
        Driver.stopBackend(); scrollToEnd() // page 2 fails
        val again = find<Button>(R.id.tryNoAgain)
        Driver.backend(); again.performClick()
        // After the second retry the list holds ten clips, so page 1 was reloaded rather than page
        // 2 appended. Paging then reaches 20.
        assertTrue(state(), loaded()); scrollToEnd(); assertTrue(state(), loaded(20))
    }

    @Test fun restoredAfterProcessDeath_tabsKeepTheirLists() {
        open(); assertTrue(loaded())
        ctl.recreate()
        // ViewPager fragments are found by its tag format "android:switcher:<pager
        // id>:<position>".
        val tabs = (0..1).map { act.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager}:$it") as ClipListFrag }
        assertTrue(Driver.idleUntil { tabs.all { clips(it).size == 10 } })
        assertEquals(listOf(served("papular").take(10), served("recent").take(10)), tabs.map { ids(it) })
    }

    /**
     * IO work is held in a queue, so the page and hashtag requests are still pending when the
     * screen is destroyed. Running them afterwards must not route any error to the Rx error
     * handler.
     */
    @Test fun leavingWithClipAndHashtagRequestsOut_dropsBoth() {
        open(); assertTrue(loaded())
        val io = ArrayDeque<Runnable>()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { io.add(it) } }
        val errors = mutableListOf<Throwable>(); RxJavaPlugins.setErrorHandler { errors.add(it) }
        scrollToEnd()
        frag().requireView().findViewById<FrameLayout>(R.id.hashtags)!!.performClick()
        ctl.pause().stop().destroy()
        // Runs the held requests only after the activity is destroyed.
        while (io.isNotEmpty()) io.removeFirst().run()
        Driver.idleUntil(500) { false }
        assertEquals(emptyList<Throwable>(), errors)
    }

    /**
     * Position 5 is an ad row. It is type 3 with a loading holder until an ad is set, then type 2
     * with a native holder showing the headline.
     */
    @Test fun everyFifthRowIsAnAdRow() {
        open(); assertTrue(loaded())
        rv().scrollToPosition(5)
        assertTrue(Driver.idleUntil { rv().findViewHolderForAdapterPosition(5) is LoadingVH })
        assertEquals(3, rv().adapter!!.getItemViewType(5))
        // The ad's image is a clip thumbnail URL, so loading it goes to the backend.
        ControllerAdService.unifiedNativeAd = TestAd(Uri.parse(clips()[0].thumbnail))
        rv().adapter!!.notifyDataSetChanged()
        assertTrue(Driver.idleUntil { rv().findViewHolderForAdapterPosition(5) is NativeVH })
        val row = rv().findViewHolderForAdapterPosition(5)!!.itemView
        assertEquals("Test headline", row.findViewById<TextView>(R.id.headline)!!.text)
        assertEquals(listOf(0, 0, 0, 0, 0, 2), (0..5).map { rv().adapter!!.getItemViewType(it) })
    }

    @Test fun cameraButtonAsksPermissionsThenOpensUnity() {
        open(); assertTrue(loaded())
        // The camera button is the pager's sibling at index 2 in their shared parent.
        val camera = (act.findViewById<ViewPager>(R.id.viewpager)!!.parent as ViewGroup).getChildAt(2)
        camera.performClick()
        val asked = shadowOf(act).lastRequestedPermission
        // One click asks for storage, camera and audio permissions together.
        assertEquals(setOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO), asked.requestedPermissions.toSet())
        // Takes out the intent recorded for the permission prompt, so the next check sees only
        // later starts.
        shadowOf(act).nextStartedActivity // the permission prompt
        // 0 is granted and -1 denied, so the second permission is refused. Nothing is started and
        // the screen stays open.
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0, -1, 0, 0))
        assertFalse(act.isFinishing); assertNull(shadowOf(act).nextStartedActivity)
        shadowOf(act.application).grantPermissions(*asked.requestedPermissions)
        camera.performClick()
        // Once all four are granted, the click opens MainUnityActivity and finishes the list.
        assertEquals(MainUnityActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertTrue(act.isFinishing)
    }

    @Test fun tapThumbnailStoresIdAndOpensPlayer() {
        open(); assertTrue(loaded())
        Driver.idleUntil { rv().getChildAt(0) != null }
        rv().getChildAt(0).findViewById<ImageView>(R.id.ivMoviePoster)!!.performClick()
        // The tapped clip's id is stored as CurrentClipIndex before the player activity starts.
        assertEquals(clips()[0].id, prefs.getInt("CurrentClipIndex", -1))
        assertEquals(VideoPlayerActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test fun restartWithClipTagReloadsForTag_backClosesApp() {
        open(); assertTrue(loaded())
        val io = ArrayDeque<Runnable>() // requests go out one at a time, as over a slow network
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { io.add(it) } }
        prefs.edit().putString("ClipTag", "music").commit()
        // Restarting with a ClipTag set finishes this activity, and Driver.next returns the one
        // started in its place.
        ctl.pause().stop().restart()
        assertTrue(act.isFinishing)
        val next = Driver.next() as ClipListActivity
        // Runs one held request at a time, idling and scrolling after each, so paging continues
        // until the empty page.
        while (io.isNotEmpty()) { io.removeFirst().run(); Driver.idleUntil(300) { false }; rv(frag(0, next)).scrollBy(0, 100_000) }
        assertNotNull(frag(0, next).requireView().findViewById(R.id.tryNoData))
        assertEquals(served("music"), ids(frag(0, next)))
        next.onBackPressed()
        // Back on the new list finishes it.
        assertTrue(next.isFinishing)
    }
}

/** A native ad with one image, as the ads SDK would hand over. */
class TestAd(private val img: Uri) : UnifiedNativeAd() {
    override fun getHeadline() = "Test headline"
    override fun getBody() = "Body"
    override fun getCallToAction() = "Install"
    override fun getStarRating() = 4.0
    override fun getStore() = "Store"
    override fun getPrice() = "Free"
    /**
     * The single image carries the given URI, so code that shows an ad only when it has an image
     * accepts this ad.
     */
    override fun getImages(): List<NativeAd.Image> = listOf(object : NativeAd.Image() { override fun getUri(): Uri = img })
}
