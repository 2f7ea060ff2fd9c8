package com.dralabex.videodownloadefast

import com.dralabex.videodownloadefast.Splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): MyApp, then the launcher activity, against the backend
 * stand-in; follows each activity the app opens, saves its screenshot under target/screens and
 * prints its name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        if (System.getProperty("backend.url") == null) Driver.backend()
        var activity: android.app.Activity? = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (activity != null) {
            Driver.idleUntil(8_000) { false }
            println("Reached ${activity.javaClass.name}: ${Driver.screenshot(activity)}")
            activity = Driver.next()
        }
    }
}
