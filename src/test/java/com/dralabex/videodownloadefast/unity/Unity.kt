package com.dralabex.videodownloadefast.unity

import android.graphics.BitmapFactory
import android.hardware.Camera
import android.media.MediaMetadataRetriever.*
import android.os.AsyncTask
import android.os.Build
import com.dralabex.videodownloadefast.Driver
import com.github.hiteshsondhi88.libffmpeg.FFmpeg
import com.melrinia.camera_library.SetThumb
import com.velreren.max.unityplugin.VideoProcessing
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.*
import org.robolectric.shadows.ShadowMediaMetadataRetriever.*
import org.robolectric.util.ReflectionHelpers.setStaticField
import java.io.File

/** Unity's side for the tests: what it got, its calls, the camera and FFmpeg set-up. */
object Unity {
    val app get() = RuntimeEnvironment.getApplication()
    /** UnitySendMessage calls (the stand-in logs them), as "object, method, message". */
    fun sent() = ShadowLog.getLogsForTag("UnityPlayer").map { it.msg.removePrefix("UnitySendMessage(").removeSuffix(")") }

    /** Calls by name, ignoring access, as Unity's JNI does. */
    fun call(o: Any, name: String, vararg args: Any?): Any? = generateSequence<Class<*>>(o.javaClass) { it.superclass }
        .flatMap { it.declaredMethods.asSequence() }.first { it.name == name && it.parameterCount == args.size }
        .apply { isAccessible = true }.invoke(o, *args)

    /** Robolectric's camera 0 with these preview sizes and fps ranges. */
    fun camera(sizes: String = "1920x1080,1280x720,960x540,640x480,320x240", fps: String = "(15000,30000),(30000,30000)") {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        Camera.open(0).apply { parameters.apply {
            set("preview-size-values", sizes); set("preview-fps-range-values", fps)
            set("antibanding-values", "auto,60hz"); set("auto-exposure-lock-supported", "true")
        } }.release()
    }

    fun ffmpeg(out: File, vararg cmd: String): File = out.also {
        check(ProcessBuilder(listOf("/usr/bin/ffmpeg", "-v", "error", "-y") + cmd + out.path).inheritIO().start().waitFor() == 0)
    }

    /** An 80x60 1 s video; Robolectric's retriever decodes nothing, so it is told size, length and middle frame. */
    fun video(out: File): File {
        ffmpeg(out, "-f", "lavfi", "-i", "testsrc=size=80x60:rate=10", "-t", "1", "-pix_fmt", "yuv420p")
        val png = ffmpeg(File(out.path + ".png"), "-ss", "0.5", "-i", out.path, "-frames:v", "1").readBytes()
        mapOf(METADATA_KEY_VIDEO_WIDTH to "80", METADATA_KEY_VIDEO_HEIGHT to "60", METADATA_KEY_DURATION to "1000")
            .forEach { (k, v) -> addMetadata(out.path, k, v) }
        addFrame(out.path, 500_000L, BitmapFactory.decodeByteArray(png, 0, png.size))
        return out
    }

    fun thumb(arg: String): SetThumb = SetThumb::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        .apply { execute(arg); Driver.idleUntil { status == AsyncTask.Status.FINISHED } }

    /** Begin (returns its reports); then Debian's ffmpeg at filesDir/ffmpeg, the binary FFmpegAndroid runs. */
    fun beginFFmpeg(p: VideoProcessing): List<String> {
        setStaticField(Build::class.java, "CPU_ABI", "x86_64"); setStaticField(FFmpeg::class.java, "instance", null)
        val got = mutableListOf<String>()
        p.Begin(app) { got += it }
        Driver.idleUntil { got.any { "onFinish" in it || "EXCEPTION" in it } }
        File(app.filesDir, "ffmpeg").apply { writeText("#!/bin/sh\nexec /usr/bin/ffmpeg \"\$@\"\n"); setExecutable(true) }
        return got
    }

    fun process(p: VideoProcessing, vararg cmd: String) = mutableListOf<String>().also { got ->
        p.Process(app, arrayOf(*cmd)) { got += it }
        Driver.idleUntil(30_000) { got.any { "onFinish" in it || "EXCEPTION" in it } }
    }
}
