/*
 * Smoke test: with a freshly started BackendServer, launching SplashActivity must lead the app to
 * start ClipListActivity within Driver's default ten-second wait.
 */
package com.dralabex.videodownloadefast

import com.dralabex.videodownloadefast.Splash.SplashActivity
import com.dralabex.videodownloadefast.cliplist.ui.activities.ClipListActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startingTheAppReachesTheClipList() {
        Driver.backend()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertTrue(Driver.awaitNext() is ClipListActivity)
    }
}
