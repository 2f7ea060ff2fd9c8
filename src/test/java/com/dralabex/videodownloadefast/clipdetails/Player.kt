/*
 * Test helper shared by the player tests. start resets the server, the cached ad and the Room
 * singleton, stores page 1 of the clip list in Room, and writes the preferences for the tapped
 * clip. open then builds VideoPlayerActivity and waits for its first page. The other members reach
 * the pager's fragments, players and views, partly through reflection on private fields, and Ad
 * supplies a fixed native ad. start must run before open, and open before anything that uses act,
 * and Ad needs room.
 */
package com.dralabex.videodownloadefast.clipdetails

import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.dralabex.videodownloadefast.Driver
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.app.ControllerAdService
import com.dralabex.videodownloadefast.app.UtilController
import com.dralabex.videodownloadefast.clipdetails.room.ClipDatabase
import com.dralabex.videodownloadefast.clipdetails.ui.VideoView.VideoViewFragment
import com.dralabex.videodownloadefast.clipdetails.ui.home.adapter.VideosPagerAdapter
import com.dralabex.videodownloadefast.clipdetails.ui.main.activity.VideoPlayerActivity
import com.dralabex.videodownloadefast.cliplist.network.ApiClientClips
import com.dralabex.videodownloadefast.cliplist.network.api.PostData
import com.dralabex.videodownloadefast.model.ClipListDataModel
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** Test helper: clips stored as the list leaves them, the player opened on one, and its pages. */
object Player {
    /**
     * Getters, so each test gets its own application and preferences.
     */
    val ctx get() = RuntimeEnvironment.getApplication()
    val prefs get() = ctx.getSharedPreferences("SharesTipTop", 0)
    lateinit var act: VideoPlayerActivity
    lateinit var room: List<ClipListDataModel>
    val pager get() = act.findViewById<ViewPager2>(R.id.view_pager_stories)!!
    val adapter get() = pager.adapter as VideosPagerAdapter

    /**
     * Fetches a clip page from the server through the app's own ClipApi, blocking until the first
     * emission.
     */
    fun page(n: Int = 1): List<ClipListDataModel> = ApiClientClips.getMoviesApi()
        .GetClipList(PostData(UtilController.GetAndroidId(ctx), "2.5.0", "recent", "t", n)).blockingFirst()

    /**
     * Throws if page 1 has no clip with that id.
     */
    fun server(id: Int) = page().first { it.id == id }

    /** Fresh stand-in, page 1 in Room (changed by [edit]), clip [id] tapped, as the list leaves them. */
    fun start(id: Int = 19, edit: (MutableList<ClipListDataModel>) -> Unit = {}) {
        Driver.backend()
        // Cleared so that no ad from an earlier test carries over.
        ControllerAdService.unifiedNativeAd = null
        // Clears the Room singleton by reflection, so the next getDatabaseClient builds a new
        // instance for this test's application.
        ClipDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // Sorted by id first; [edit] may then change the list before it is stored.
        room = page().sortedBy { it.id }.toMutableList().also(edit)
        // runBlocking makes every insert finish before start returns and the activity opens.
        runBlocking { room.forEach { ClipDatabase.getDatabaseClient(ctx).clipDao().InsertClips(it) } }
        // CurrentClipIndex receives the clip id, not a list position; LastTag and LastPage match
        // the page fetched above.
        prefs.edit().putInt("CurrentClipIndex", id).putString("LastTag", "recent").putInt("LastPage", 1).commit()
    }

    lateinit var ctl: ActivityController<VideoPlayerActivity>

    fun open(): VideoPlayerActivity {
        ctl = Robolectric.buildActivity(VideoPlayerActivity::class.java).setup(); act = ctl.get()
        // Waits until the adapter exists and the fragment at position 0 has its view.
        Driver.idleUntil { pager.adapter != null && adapter.fragMap[0]?.view != null }
        return act
    }

    fun frag(p: Int) = adapter.fragMap[p] as VideoViewFragment
    fun clipOf(f: Fragment) = f.requireArguments().getParcelable<ClipListDataModel>("KEY_STORY_DATA")!!
    fun player(p: Int) = player(frag(p))!!
    /**
     * Reads the private simplePlayer by reflection and passes null through, while player(p) throws
     * on it.
     */
    fun player(f: VideoViewFragment) = VideoViewFragment::class.java.getDeclaredField("simplePlayer")
        .apply { isAccessible = true }.get(f) as SimpleExoPlayer?
    fun <T : View> v(p: Int, id: Int): T = adapter.fragMap[p]!!.requireView().findViewById<T>(id)!!
    fun text(p: Int, id: Int) = v<TextView>(p, id).text.toString()
    @Suppress("UNCHECKED_CAST")
    fun clips() = VideosPagerAdapter::class.java.getDeclaredField("ClipDataList")
        .apply { isAccessible = true }.get(adapter) as List<ClipListDataModel>

    fun go(p: Int) {
        // Without smooth scrolling only the target page is brought in, not each page in between.
        pager.setCurrentItem(p, false)
        Driver.idleUntil { adapter.fragMap[p]?.view != null }
    }

    /** A loaded native ad; [images] says whether it has an image. */
    class Ad(images: Boolean = true) : UnifiedNativeAd() {
        /**
         * The image points at the first stored clip's thumbnail, so an Ad can be built only after
         * start has filled room.
         */
        private val imgs = if (images) listOf(object : NativeAd.Image() {
            override fun getUri() = Uri.parse(room[0].thumbnail)
        }) else emptyList()
        override fun getHeadline() = "Test headline"
        override fun getBody() = "Test body"
        override fun getCallToAction() = "Install"
        override fun getStarRating(): Double? = 4.5
        override fun getStore() = "Store"
        override fun getPrice() = "Free"
        override fun getImages(): List<NativeAd.Image> = imgs
    }
}
