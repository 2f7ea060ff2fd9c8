/*
 * Exercises the Android side of the Unity scene under Robolectric and prints results instead of
 * asserting. It opens MainUnityActivity and calls the scene's button, size, event and banner
 * methods on the OverrideUnityActivity instance through Unity.call. It then drives the camera
 * plugin with an empty preview frame and asks for thumbnails of a video. Last, it runs
 * VideoProcessing's Begin and Process with a CallbackNotifier that collects every message.
 */
package com.dralabex.videodownloadefast

import com.company.product.OverrideUnityActivity
import com.dralabex.videodownloadefast.app.MainUnityActivity
import com.dralabex.videodownloadefast.unity.Unity
import com.melrinia.camera_library._camera_api
import com.velreren.max.unityplugin.CallbackNotifier
import com.velreren.max.unityplugin.VideoProcessing
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import android.hardware.Camera
import android.os.Build
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.getField
import org.robolectric.util.ReflectionHelpers.setStaticField

/**
 * Does the Unity scene's part (run: mvn -o -B test -Dtest=UnityExample): opens MainUnityActivity,
 * then calls what the scene calls and prints what comes back, Unity's messages included.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UnityExample {
    /**
     * Number of Unity messages already printed; news prints only the newer ones and advances it.
     */
    private var seen = 0
    private fun news() = Unity.sent().drop(seen).also { seen += it.size }.forEach { println("  Unity got: $it") }

    @Test fun unityScene() {
        // Stores user_country before MainUnityActivity starts, so the activity finds one.
        Unity.app.getSharedPreferences("SharesTipTop", 0).edit().putString("user_country", "Germany").commit()
        Robolectric.buildActivity(MainUnityActivity::class.java).setup(); news()
        val u = OverrideUnityActivity.instance
        for ((m, args) in listOf("ShowBtnRecord" to listOf(1), "GetBtnRecordSize" to listOf(40, 200), "FireBaseEvent" to listOf("rec_start"), "ShowBannerAd" to listOf())) {
            Unity.call(u, m, *args.toTypedArray()); println("$m$args done")
        }
        Unity.camera() // Robolectric's camera 0
        val api = _camera_api().apply { v_capture_photo(0, "back", 0, 4, 1.8f) }; news()
        println("camera preview ${api.v_get_width()}x${api.v_get_height()}")
        val camera = getField<Camera>(api, "camera")
        // The default preview format, NV21, takes width×height×3/2 bytes per frame; for example,
        // 640×480 gives 460800.
        shadowOf(camera).invokePreviewCallback(ByteArray(api.v_get_width() * api.v_get_height() * 3 / 2)); news()
        println("V_get_byte_array_texture: ${api.V_get_byte_array_texture().size} bytes")
        api.set_light(20); println("set_light(20) -> exposure ${camera.parameters.exposureCompensation}")
        val dir = Unity.app.cacheDir
        val video = Unity.video(File(dir, "clip.mp4")) // made by Debian's ffmpeg, with its frame clip.mp4.png
        // Thumbnails are asked for once from the video and once from its PNG frame.
        for (arg in listOf("${video.path}@", "${video.path}.png#")) {
            // takeLast(10) keeps the printed line short.
            val t = Unity.thumb(arg); news(); println("SetThumb ${arg.takeLast(10)} -> v_getThumbArr ${t.v_getThumbArr().size} bytes")
        }
        val got = mutableListOf<String>()
        val notifier = object : CallbackNotifier {
            override fun onEnd(message: String) {
                got += message // each carries the whole log since onStart: print the head and its newest line
                println("  notifier: " + message.trimEnd().let { if ("\n" in it) it.substringBefore("\n") + " ... " + it.substringAfterLast("\n").take(100) else it })
            }
        }
        val vp = VideoProcessing()
        setStaticField(Build::class.java, "CPU_ABI", "x86_64") // FFmpegAndroid picks its x86 asset
        // Begin reports through the notifier. The looper runs until a message containing Begin
        // onFinish arrives or Driver's ten-second limit passes.
        vp.Begin(Unity.app, notifier); Driver.idleUntil { got.any { "Begin onFinish" in it } }
        // Debian's ffmpeg stands in for the device binary at the path FFmpegAndroid runs
        File(Unity.app.filesDir, "ffmpeg").apply { writeText("#!/bin/sh\nexec /usr/bin/ffmpeg \"\$@\"\n"); setExecutable(true) }
        // Process gets a plain ffmpeg argument list: overwrite, input, output. The .webm extension
        // selects the output format.
        val out = File(dir, "clip.webm")
        vp.Process(Unity.app, arrayOf("-y", "-i", video.path, out.path), notifier)
        // A longer wait for the conversion. The test moves on even if no finish message came, and
        // the printed size is 0 when nothing was written.
        Driver.idleUntil(30_000) { got.any { "COMMAND: onFinish" in it } }
        println("converted: ${out.name} ${out.length()} bytes")
    }
}
