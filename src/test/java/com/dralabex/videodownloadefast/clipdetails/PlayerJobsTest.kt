/*
 * Drives the clip player screen end to end under Robolectric. Each test calls start with a clip
 * id, which can also edit the seeded list, then calls open to build the screen. It then works
 * pages, buttons and tag spans through Player's helpers, while Driver idles the main looper until
 * a condition holds. The assertions read both the on-screen text and the backend's copy of a clip
 * through server, so local and remote effects are checked together. The @After hook stops the
 * backend after every test, so each test depends only on its own start call.
 */
package com.dralabex.videodownloadefast.clipdetails

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.dralabex.videodownloadefast.Driver
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.app.ControllerAdService
import com.dralabex.videodownloadefast.clipdetails.Player.act
import com.dralabex.videodownloadefast.clipdetails.Player.adapter
import com.dralabex.videodownloadefast.clipdetails.Player.clipOf
import com.dralabex.videodownloadefast.clipdetails.Player.frag
import com.dralabex.videodownloadefast.clipdetails.Player.go
import com.dralabex.videodownloadefast.clipdetails.Player.open
import com.dralabex.videodownloadefast.clipdetails.Player.player
import com.dralabex.videodownloadefast.clipdetails.Player.server
import com.dralabex.videodownloadefast.clipdetails.Player.start
import com.dralabex.videodownloadefast.clipdetails.Player.text
import com.dralabex.videodownloadefast.clipdetails.Player.v
import com.dralabex.videodownloadefast.clipdetails.ui.VideoView.NativeViewFragment
import com.dralabex.videodownloadefast.clipdetails.ui.VideoView.VideoViewFragment
import com.dralabex.videodownloadefast.cliplist.ui.activities.ClipListActivity
import com.google.android.exoplayer2.Player.STATE_IDLE
import com.like.LikeButton
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The player's jobs, through the player as the app builds it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlayerJobsTest {
    /**
     * The file name a download is saved under. The download and share tests look for it both in
     * the cache's Video folder and under DCIM.
     */
    private val name = "19nce_19.mp4" // id 19 + last 10 characters of .../clip_dance_19.mp4

    /**
     * Stopping the backend after each test keeps one test's server from answering the next. The
     * offline part of the first test also stops it mid-test.
     */
    @After fun stop() = Driver.stopBackend()

    /**
     * Clicks a view on page 0, then idles for the whole limit because the condition is never true.
     * Work posted by the click has therefore run before the next assertion.
     */
    private fun click(id: Int) { v<View>(0, id).performClick(); Driver.idleUntil(300) { false } }

    /**
     * Page 0 shows the tapped clip 19 and plays it. Selecting page 1 pauses page 0's player and
     * plays page 1, which holds clip 20. By page 3, page 0 has left the window, so its fragment is
     * dropped and its player holds no media.
     */
    @Test fun opensAtTappedClip_pagesPlay_moreClipsFetched() {
        start(19); open()
        val c = clipOf(frag(0))
        assertEquals(19, c.id)
        assertEquals("#funny #music ", text(0, R.id.text_view_Tags))
        assertEquals("52", text(0, R.id.image_view_option_like_title))
        val p0 = player(0)
        assertEquals(c.address, p0.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertTrue(p0.playWhenReady)
        // Diagnostic output only: prints page 0's playback state and thumbnail visibility without
        // asserting either.
        println("page0 state=${p0.playbackState} thumbnail=${v<View>(0, R.id.thumbnailClip).visibility}")
        go(1)
        assertFalse(p0.playWhenReady)
        assertTrue(player(1).playWhenReady)
        assertEquals(20, clipOf(frag(1)).id)
        go(2); go(3)
        assertNull(adapter.fragMap[0])
        assertEquals(0, p0.mediaItemCount)
        // 10 clips from Room, then pages 2, 3 (and an empty 4) of LastTag "recent" from LastPage + 1
        assertTrue(Driver.idleUntil { Player.clips().size >= 25 })
        // Ids 1..25 means the ten Room clips plus the fetched pages. LastPage is 4 because the
        // empty fourth page was still requested and recorded.
        assertEquals((1..25).toSet(), Player.clips().map { it.id }.toSet())
        assertEquals(4, Player.prefs.getInt("LastPage", 0))
        // offline: the bundled stories_data clips are appended
        Driver.stopBackend(); open()
        assertTrue(Driver.idleUntil { Player.clips().size > 10 })
        // Index 10 is the first slot after the ten Room clips, so the first offline clip appended
        // lands there.
        assertEquals(9001, Player.clips()[10].id)
    }

    /**
     * The pause view toggles playback. A background/foreground cycle keeps whichever state the
     * user chose: playing resumes, and paused stays paused.
     */
    @Test fun tapPausesThenPlays_andStaysSoAfterBackground() {
        start(19); open()
        Player.ctl.pause().resume(); assertTrue(player(0).playWhenReady)
        click(R.id.ViewForClickPause)
        assertFalse(player(0).playWhenReady)
        Player.ctl.pause().resume(); assertFalse(player(0).playWhenReady)
        click(R.id.ViewForClickPause)
        assertTrue(player(0).playWhenReady)
    }

    @Test fun shownClipReportedSeen() {
        start(19); open()
        // Showing page 0 marks clip 19 seen locally, and the backend's copy of clip 19 is then
        // checked for the same flag and count.
        assertTrue(Driver.idleUntil { clipOf(frag(0)).hasSeen })
        val s = server(19)
        assertTrue(s.hasSeen)
        assertEquals(456, s.seens)
    }

    /**
     * The first tap raises the count from 52 to 53 on screen and on the server. Clip 20 (seed
     * index 4) starts liked, so its button opens liked and a tap unlikes it.
     */
    @Test fun likeAddsOneOnce_unlikeTakesOneLocally() {
        start(19) { it[4] = it[4].copy(hasLike = true) } // clip 20, liked before
        open()
        click(R.id.Like_btn)
        assertEquals("53", text(0, R.id.image_view_option_like_title))
        assertTrue(Driver.idleUntil { server(19).likes == 53 })
        click(R.id.Like_btn)
        // A second tap on an already-liked clip changes neither the label nor the server count, so
        // one clip gets at most one like.
        assertEquals("53", text(0, R.id.image_view_option_like_title))
        assertEquals(53, server(19).likes)
        assertTrue(server(19).hasLike)
        go(1)
        assertTrue(v<LikeButton>(1, R.id.Like_btn).isLiked)
        // Clicked without idling, yet the label is read at once, so the drop from 7 to 6 is local
        // and immediate. The server keeps 7.
        v<View>(1, R.id.Like_btn).performClick()
        assertEquals("6", text(1, R.id.image_view_option_like_title))
        assertEquals(7, server(20).likes)
    }

    /**
     * The download shows a ProgressDialog. Once it closes, the cached file matches the backend's
     * media byte for byte, a copy exists under DCIM, a toast confirms it and playback carries on.
     */
    @Test fun downloadSavesToCacheAndGallery() {
        start(19); open()
        click(R.id.image_view_option_download)
        val d = ShadowDialog.getLatestDialog() as ProgressDialog
        // The end of the download is taken as the moment its progress dialog closes.
        assertTrue(Driver.idleUntil { !d.isShowing })
        val f = File(Player.ctx.cacheDir, "Video/$name")
        assertArrayEquals(File("stubs/backend/data/media/clip_dance_19.mp4").readBytes(), f.readBytes())
        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        assertTrue(File(dcim, "TipTopApp/$name").isFile)
        assertEquals("successfully downloaded!", ShadowToast.getTextOfLatestToast())
        assertTrue(player(0).playWhenReady)
    }

    /**
     * Cancelling the dialog and destroying the screen mid-download still leaves the file in the
     * cache.
     */
    @Test fun downloadEndingAfterTheScreenClosed_keepsTheFileOnly() {
        start(19); open()
        v<View>(0, R.id.image_view_option_download).performClick()
        (ShadowDialog.getLatestDialog() as ProgressDialog).cancel()
        Player.ctl.pause().stop().destroy()
        assertTrue(Driver.idleUntil { File(Player.ctx.cacheDir, "Video/$name").isFile })
        // The trailing idle lets any work queued after the file is written run with the screen
        // gone, so a crash there fails the test.
        Driver.idleUntil(500) { false }
    }

    @Test fun shareDownloadsFirstThenSendsFileProviderUri() {
        start(19); open()
        // The first share downloads the file; the second finds it already cached. Both rounds must
        // send the same kind of intent.
        for (round in 1..2) { // first downloads, second finds the file
            click(R.id.image_view_option_share)
            var sent: Intent? = null
            // Each call to nextStartedActivity takes the next recorded intent. The poll keeps it
            // in sent once one appears.
            assertTrue(Driver.idleUntil { shadowOf(act).nextStartedActivity?.also { sent = it } != null })
            assertEquals(Intent.ACTION_SEND, sent!!.action)
            assertEquals("video/*", sent!!.type)
            val uri = sent!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            // The stream is a content URI under the app's FileProvider authority, not a file path,
            // and it ends with the cached file's name.
            assertEquals("com.dralabex.videodownloadefast.fileprovider", uri.authority)
            assertTrue(uri.path!!.endsWith("/$name"))
            assertTrue(File(Player.ctx.cacheDir, "Video/$name").isFile)
        }
    }

    @Test fun hashtagStoresTagAndReturnsToList() {
        start(19); open()
        val p0 = player(0)
        val t = v<TextView>(0, R.id.text_view_Tags)
        (t.text as Spanned).getSpans(0, t.text.length, ClickableSpan::class.java)[0].onClick(t)
        // The tag is stored without its '#'; then the list screen is started, the player finishes
        // and its player is emptied.
        assertEquals("funny", Player.prefs.getString("ClipTag", null))
        val i = shadowOf(act).nextStartedActivity
        assertEquals(ClipListActivity::class.java.name, i.component!!.className)
        assertTrue(act.isFinishing)
        assertEquals(0, p0.mediaItemCount)
        Robolectric.buildActivity(ClipListActivity::class.java, i).setup() // the list asks for that tag
        // Building the list from that intent makes it request the stored tag, which then shows as
        // LastTag.
        assertTrue(Driver.idleUntil { Player.prefs.getString("LastTag", null) == "funny" })
    }

    @Test fun adPageAfterThresholdOnlyWithAdImage() {
        start(19)
        Player.prefs.edit().putInt("Ads_Full_First_Count", 1).commit()
        // Even with the first-ad threshold at 1, no ad page appears until an ad is loaded.
        open()
        assertTrue(adapter.fragMap.values.all { it is VideoViewFragment })
        ControllerAdService.unifiedNativeAd = Player.Ad()
        open()
        assertTrue(adapter.fragMap[0] is VideoViewFragment)
        assertTrue(adapter.fragMap[1] is NativeViewFragment)
        go(1)
        assertEquals("Test headline", text(1, R.id.headline))
        assertEquals("Install", text(1, R.id.btn_ad))
    }

    @Test fun recreatedScreen_itsPagesGetPlayers() {
        start(19); open()
        Player.ctl.recreate()
        val pages = Player.ctl.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments
        // After recreation, the single restored page fragment is given a player holding one media
        // item.
        assertEquals(listOf(1), pages.map { Player.player(it as VideoViewFragment)?.mediaItemCount })
    }

    @Test fun backReleasesPlayersAndLeaves() {
        start(19); open()
        val players = (0..2).map { player(it) }
        // Back finishes the screen and releases the players of pages 0..2, leaving each idle with
        // no media items.
        act.onBackPressed()
        assertTrue(act.isFinishing)
        players.forEach { assertEquals(STATE_IDLE, it.playbackState); assertEquals(0, it.mediaItemCount) }
    }
}
