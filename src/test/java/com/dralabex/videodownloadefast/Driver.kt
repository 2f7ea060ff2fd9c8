package com.dralabex.videodownloadefast

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import java.io.File
import java.net.ServerSocket
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Duration

/**
 * Test helper: runs the backend stand-in on one port for the whole run (the app's clients keep
 * the address they were built with), and drives the main looper and the activities the app
 * starts, as Android would.
 */
object Driver {
    private val port = ServerSocket(0).use { it.localPort }
    private var server: BackendServer? = null

    /** Starts the stand-in afresh (new state) on the run's port, from [data]. */
    fun backend(data: Path = Paths.get("stubs/backend/data")): BackendServer {
        stopBackend()
        System.setProperty("backend.url", "http://127.0.0.1:$port/")
        return BackendServer.start(port, data).also { server = it }
    }

    fun stopBackend() {
        server?.stop()
        server = null
    }

    /** Runs the main looper until [done] holds or [millis] pass; returns [done]'s last answer. */
    fun idleUntil(millis: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** Creates, starts and resumes the activity that the app's last startActivity asked for. */
    fun next(): Activity? {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Waits for the app to start its next activity, then brings that one up. */
    fun awaitNext(millis: Long = 10_000): Activity? {
        var started: Activity? = null
        idleUntil(millis) { next()?.also { started = it } != null }
        return started
    }

    /** Saves what [activity] shows as target/screens/<name>.png. */
    fun screenshot(activity: Activity, name: String = activity.javaClass.simpleName): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap)) // the first draw starts the cross-fades; the second shows them done
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
