/*
 * Checks the rules behind the plugin jobs: the preview size _camera_api picks for an aspect, how
 * set_light clamps exposure compensation, and how fps ranges are reported and set. It also covers
 * how a camera that cannot open is reported, which thumbnail argument endings read a video or an
 * image, and how FFmpeg callback texts grow from onStart. capture() clears the shadow camera info,
 * hands the sizes and fps ranges to Unity.camera and opens the back camera at the given aspect.
 * size() reads the chosen preview size back as WxH.
 */
package com.dralabex.videodownloadefast.unity

import android.hardware.Camera
import com.dralabex.videodownloadefast.unity.Unity.app
import com.dralabex.videodownloadefast.unity.Unity.sent
import com.melrinia.camera_library._camera_api
import com.velreren.max.unityplugin.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowCamera
import org.robolectric.util.ReflectionHelpers.getField
import java.io.File

/** The rules that the camera, thumbnail and FFmpeg jobs rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UnityRulesTest {
    private fun capture(sizes: String, aspect: Float, fps: String = "(15000,30000)") = _camera_api()
        .apply { ShadowCamera.clearCameraInfo(); Unity.camera(sizes, fps); v_capture_photo(0, "back", 0, 4, aspect) }
    private fun size(api: _camera_api) = "${api.v_get_width()}x${api.v_get_height()}"

    /**
     * 1920x1080 is above 720p, so at 1.8 the 16:9 sizes left are 1280x720 and 960x540, and the
     * smaller one wins. At 1.34 neither 16:9 size is taken, and the smallest 4:3 size, 320x240, is
     * chosen.
     */
    @Test fun chooseResTakesTheSmallestOfTheWidestAspectWithin720p() {
        val desc = listOf("1920x1080", "1280x720", "960x540", "640x480", "320x240")
        // Both orders must give the same answer, so the rule cannot rest on list order.
        for (sizes in listOf(desc, desc.reversed()).map { it.joinToString(",") }) {
            assertEquals("960x540", size(capture(sizes, 1.8f)))
            assertEquals("320x240", size(capture(sizes, 1.34f)))
        }
    }

    @Test fun setLightClamps() {
        val api = capture("640x480,320x240", 1.4f); val cam = getField<Camera>(api, "camera")
        // Values are clamped to -6..6 here: -20 gives -6, 3 stays 3 and 20 gives 6.
        for ((lux, want) in listOf(-20 to -6, 3 to 3, 20 to 6)) { api.set_light(lux); assertEquals(want, cam.parameters.exposureCompensation) }
        // -2 lies inside the range, so only the missing lock support can keep the value at 6.
        cam.parameters.remove("auto-exposure-lock-supported"); api.set_light(-2)
        assertEquals(6, cam.parameters.exposureCompensation) // no exposure lock: unchanged
    }

    @Test fun fpsStringHasEveryRangeAndTheLastIsSet() {
        val api = capture("640x480,320x240", 1.4f, "(15000,15000),(10000,30000)")
        // Each range is written as min-max followed by an underscore, in the order offered.
        assertTrue(sent().contains("my_game_object, sum_fps, 15000-15000_10000-30000_"))
        // The last offered range, 10000 to 30000, is the one set on the camera.
        assertEquals(listOf(10000, 30000), IntArray(2).also { getField<Camera>(api, "camera").parameters.getPreviewFpsRange(it) }.toList())
    }

    @Implements(Camera::class)
    class BusyCamera {
        companion object {
            @JvmStatic @Implementation fun open(id: Int): Camera = throw RuntimeException("Fail to connect to camera service")
        }
    }

    @Test @Config(shadows = [BusyCamera::class]) fun aCameraThatCannotOpenIsReported() {
        val api = _camera_api().apply { v_capture_photo(0, "back", 0, 4, 1.8f) }
        // The failure is reported as "Camera not available : " followed by the exception's
        // message.
        assertEquals("my_game_object, v_Post_log_error, Camera not available : Fail to connect to camera service", sent().last())
        // No Camera is kept after the failed open.
        assertNull(getField(api, "camera"))
    }

    @Test fun setThumbPathRule() {
        val video = Unity.video(File(app.cacheDir, "v.mp4")); val image = File(video.path + ".png")
        // Returns the number of PNG bytes and the w,h part of the latest message.
        val wh = { arg: String -> Unity.thumb(arg).v_getThumbArr().size to sent().last().substringAfterLast(", ") }
        assertEquals("80,60", wh("${video.path}@").second)
        assertEquals("80,60", wh("${image.path}%").second) // other endings: image
        // An image path ending in @, or a video path ending in #, is read as the wrong kind and
        // gives no bytes and 2,2.
        assertEquals(0 to "2,2", wh("${image.path}@"))
        assertEquals(0 to "2,2", wh("${video.path}#"))
    }

    @Test fun notifierCallsCarryTheLogSinceOnStart() {
        val vp = VideoProcessing(); Unity.beginFFmpeg(vp)
        // Written before the run, so it lies outside the log that starts at onStart.
        FileLogger.WriteToFile(app, "an earlier run\n")
        // drop(1) skips the first entry, and each remaining text is cut at its Started line so
        // that only the log part is compared.
        val logs = Unity.process(vp, "-i", "/no/such.mp4", "/tmp/x.mp4").drop(1).map { it.substring(it.indexOf("\nStarted\n")) }
        assertTrue(logs.size > 3 && logs.none { "an earlier run" in it })
        // Each text must strictly extend the previous one, so the log only grows between
        // callbacks.
        logs.zipWithNext().forEach { (a, b) -> assertTrue(b.startsWith(a) && b.length > a.length) }
    }
}
