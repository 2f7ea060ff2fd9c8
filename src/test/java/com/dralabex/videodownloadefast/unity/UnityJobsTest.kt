/*
 * Robolectric tests that drive MainUnityActivity and the camera, thumbnail and FFmpeg plugin
 * classes by calling their methods, some by name through Unity.call. They then check the messages
 * that Unity.sent() lists, the views, the shadow camera, files on disk and the activities started.
 * Each test builds the activity with open(), reads SharedPreferences through prefs and reads the
 * next started activity through started(). Native graphics mode is what lets thumbnailPlugin
 * decode the returned PNG bytes into a real width and height.
 */
package com.dralabex.videodownloadefast.unity

import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.os.Looper
import android.view.*
import android.widget.*
import com.company.product.OverrideUnityActivity
import com.dralabex.videodownloadefast.app.MainUnityActivity
import com.dralabex.videodownloadefast.cliplist.ui.activities.ClipListActivity
import com.dralabex.videodownloadefast.unity.Unity.app
import com.dralabex.videodownloadefast.unity.Unity.call
import com.dralabex.videodownloadefast.unity.Unity.sent
import com.melrinia.camera_library._camera_api
import com.velreren.max.unityplugin.VideoProcessing
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/** The camera screen's jobs, each reached as Unity reaches it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UnityJobsTest {
    /**
     * Mode 0 is MODE_PRIVATE; unityScreen writes user_country here before the activity is created
     * and reads the UnityOpened flag back afterwards.
     */
    private val prefs get() = app.getSharedPreferences("SharesTipTop", 0)
    /**
     * setup() runs create, start, postCreate, resume and visible, so each test gets an activity
     * whose views exist and whose resume work has already run.
     */
    private fun open() = Robolectric.buildActivity(MainUnityActivity::class.java,
        Intent(app, MainUnityActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup()
    /**
     * Takes the oldest intent the shadow recorded and drops it, so two starts need two calls; when
     * nothing was started the chained access throws and the test fails.
     */
    private fun started(a: MainUnityActivity) = shadowOf(a).nextStartedActivity.component!!.className

    @Test fun unityScreen() {
        // commit() writes synchronously, so the value is in place when the activity reads it
        // during setup.
        prefs.edit().putString("user_country", "Germany").commit()
        val c = open(); val a = c.get()
        // The country goes out lower-cased: Germany becomes germany.
        assertTrue(sent().contains("msg_flutter2unity, v_country, germany"))
        // Child 0 of layoutUnity is a cover holding an ImageView, and it must be visible right
        // after start.
        val cover = a.layoutUnity!!.getChildAt(0) as ViewGroup
        assertTrue(cover.getChildAt(0) is ImageView && cover.visibility == View.VISIBLE)
        // The record button sits as child 1, drawn above the cover, and starts fully transparent
        // until ShowBtnRecord shows it.
        assertSame(a.BtnRecord, a.layoutUnity!!.getChildAt(1)); assertEquals(0f, a.BtnRecord.alpha)
        // Advancing the main looper five seconds runs the delayed work that hides the cover; the
        // view is made INVISIBLE, not GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); assertEquals(View.INVISIBLE, cover.visibility)
        // After a full stop and restart cycle, the webcam message with an empty value must be
        // among those sent and UnityOpened must be true; the default false means the key has to be
        // written.
        c.pause().stop().restart().start().resume()
        assertTrue(sent().contains("msg_flutter2unity, v_run_webcam_in_unity, ") && prefs.getBoolean("UnityOpened", false))
        // The default true makes a missing key fail, so destroy must write false explicitly.
        c.pause().stop().destroy(); assertFalse(prefs.getBoolean("UnityOpened", true))
    }

    @Test fun unityCalls() {
        // The static instance is the activity just created, so calls through u reach a.
        val a = open().get(); val u = OverrideUnityActivity.instance; assertSame(a, u)
        call(u, "ShowBtnRecord", 1); assertEquals(1f, a.BtnRecord.alpha)
        // A value other than 1, here 7, sets alpha back to 0.
        call(u, "ShowBtnRecord", 7); assertEquals(0f, a.BtnRecord.alpha)
        // With (40, 200) the button becomes 200 by 200 with a 40 bottom margin: the second
        // argument sizes the square and the first lifts it.
        call(u, "GetBtnRecordSize", 40, 200)
        (a.BtnRecord.layoutParams as FrameLayout.LayoutParams).run { assertEquals(listOf(200, 200, 40), listOf(width, height, bottomMargin)) }
        // The check looks for log entries under the tag "ad not  loaded", with two spaces, which
        // ShowBannerAd writes when no ad is ready.
        call(u, "ShowBannerAd"); assertFalse(ShadowLog.getLogsForTag("ad not  loaded").isEmpty()) // ads never fill
        call(u, "FireBaseEvent", "rec_start") // real Firebase Analytics; must not throw
        // Closing Unity opens the clip list; started() pops that intent, so the unload callback on
        // the next line must start ClipListActivity again for its check to pass.
        call(u, "CloseUnity"); assertEquals(ClipListActivity::class.java.name, started(a))
        a.onUnityPlayerUnloaded(); assertEquals(ClipListActivity::class.java.name, started(a))
        call(u, "FinishUnity"); assertTrue(a.isFinishing)
    }

    @Test fun cameraPlugin() {
        val a = open().get(); Unity.camera() // size, light, fps rules: UnityRulesTest
        // The 4 is the number of callback buffers checked below and 1.8 is the aspect that
        // UnityRulesTest varies; at 1.8 the plugin picks 960x540.
        val api = _camera_api().apply { v_capture_photo(0, "back", 0, 4, 1.8f) }
        // The plugin keeps its Camera in a private field named camera, read here by reflection.
        val cam = ReflectionHelpers.getField<Camera>(api, "camera"); val p = cam.parameters
        // yuv420sp is the NV21 preview format, whose frame size the buffers below are sized for.
        assertEquals(listOf("auto", "yuv420sp", "960x540"), listOf(p.antibanding, p.get("preview-format"), p.get("preview-size")))
        // Opening must start the preview and report the fps ranges in a sum_fps message.
        assertTrue(shadowOf(cam).isPreviewing && sent().any { it.startsWith("my_game_object, sum_fps, ") })
        // Each buffer holds one NV21 frame of width times height times 3/2 bytes: 960 * 540 * 3 /
        // 2 = 777600.
        assertEquals(List(4) { api.v_get_width() * api.v_get_height() * 3 / 2 }, shadowOf(cam).addedCallbackBuffers.map { it.size })
        // The frame need not be full size for this check.
        val frame = ByteArray(8); shadowOf(cam).invokePreviewCallback(frame)
        // Each preview frame makes the plugin post GetTex and keep the frame's bytes as the
        // texture it hands out.
        assertTrue(sent().contains("my_game_object, v_call_from_java, GetTex")); assertArrayEquals(frame, api.V_get_byte_array_texture())
        // After both calls the white balance is fluorescent and the colour effect sepia: 3 picks a
        // white balance and 15 a colour effect.
        call(api, "set_white_balance", 3); call(api, "set_white_balance", 15)
        assertEquals(listOf("fluorescent", "sepia"), cam.parameters.run { listOf(whiteBalance, colorEffect) })
        // Effect 2 maps to mono.
        api.v_set_effect(2); assertEquals("mono", cam.parameters.colorEffect)
        api.SetAutoExposure(true); assertTrue(cam.parameters.autoExposureLock)
        api.v_stop_camera(); assertFalse(shadowOf(cam).isPreviewing)
        api.v_start_camera(); assertTrue(shadowOf(cam).isPreviewing)
        // cam still refers to the first Camera; capturing again after a stop must release it.
        api.v_stop_camera(); api.v_capture_photo(0, "back", 0, 4, 1.8f); assertTrue(shadowOf(cam).isReleased) // the stopped one
        val had = File("storage").exists() // the JPEG goes to the relative storage/emulated/0
        // The picture is written before v_TakePicture returns; the finally block removes storage
        // only when this test created it, so an existing directory survives.
        try { api.v_TakePicture(); assertTrue(File("storage/emulated/0").list()!!.any { it.startsWith("ServiceClickedPic__") }) }
        finally { if (!had) File("storage").deleteRecursively() }
        // Reloading finishes this activity and starts a new MainUnityActivity.
        api.v_reload()
        assertTrue(a.isFinishing); assertEquals(MainUnityActivity::class.java.name, started(a))
    }

    @Test fun thumbnailPlugin() {
        open(); val video = Unity.video(File(app.cacheDir, "v.mp4")) // and its frame, v.mp4.png
        // The ending picks the source: @ reads the video and # reads an image; an image that does
        // not exist gives 2,2.
        for ((arg, wh) in listOf("${video.path}@" to "80,60", "${video.path}.png#" to "80,60", "/none.png#" to "2,2")) {
            val png = Unity.thumb(arg).v_getThumbArr()
            // Each call reports the thumbnail size as its latest message.
            assertEquals("my_game_object, v_get_w_h_thumb, $wh", sent().last())
            // The 2,2 reply comes with no bytes at all; a real thumbnail must decode to the
            // reported size and start with 0x89, the first byte of the PNG signature.
            if (wh == "2,2") assertEquals(0, png.size)
            else BitmapFactory.decodeByteArray(png, 0, png.size).run { assertEquals(wh, "$width,$height"); assertEquals(0x89.toByte(), png[0]) }
        }
    }

    @Test fun ffmpegPlugin() {
        // beginFFmpeg returns the log lines of that call in order; the first must carry the Beging
        // entry text, spelled as it stands, and the last the Begin onFinish line.
        val vp = VideoProcessing(); val begin = Unity.beginFFmpeg(vp)
        assertTrue("Beging func is entered" in begin[0] && begin.last() == "FFmpeg LOG: Begin onFinish")
        val src = Unity.video(File(app.cacheDir, "in.mp4"))
        // -y lets ffmpeg overwrite out.webm; the returned list holds one text per callback, with
        // onStart at index 1 and the first onProgress at index 2.
        val out = File(app.cacheDir, "out.webm"); val ok = Unity.process(vp, "-y", "-i", src.path, out.path)
        // Each callback text starts with its name, followed by the log from the Started line on;
        // the first progress text already holds ffmpeg's version banner.
        assertTrue(ok[1].startsWith("FFmpeg COMMAND: onStart\nStarted\n") && "onProgress: \nStarted\nffmpeg version" in ok[2])
        // onSuccess comes just before the final onFinish.
        val success = ok[ok.size - 2]
        assertTrue(success.startsWith("FFmpeg COMMAND: onSuccess: \nStarted\n") && success.endsWith("Success!\n") && "Output #0" in success)
        assertTrue(ok.last().startsWith("FFmpeg COMMAND: onFinish\nStarted\n") && out.length() > 0)
        // A missing input makes the run fail, and its onFailure text again sits second to last.
        val failure = Unity.process(vp, "-i", "/no/such.mp4", out.path).let { it[it.size - 2] }
        assertTrue(failure.startsWith("FFmpeg COMMAND: onFailure: \nStarted\n") && "/no/such.mp4: No such file" in failure)
        // Success! from the earlier run must not appear, since each run's log starts afresh at
        // onStart.
        assertTrue(failure.endsWith("Failure. Search details above.\n") && "Success!" !in failure)
    }
}
