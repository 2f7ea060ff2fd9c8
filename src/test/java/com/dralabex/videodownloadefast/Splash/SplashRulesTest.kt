/*
 * Runs PopPup.ShowPopPup on a bare activity for each MinVersion and records whether the popPup
 * flag survives. The expected pairs show that parts are compared as numbers: 2.4.10 is below 2.5.0
 * and 2.10 is above it. Equal versions, 2.5 against 2.5.0 included, keep the flag.
 */
package com.dralabex.videodownloadefast.Splash

import android.app.Activity
import com.dralabex.videodownloadefast.app.PopPup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The required popup's version rule: its flag clears only when 2.5.0 is above MinVersion. */
@RunWith(RobolectricTestRunner::class)
class SplashRulesTest {
    @Test
    fun requiredPopupClearsOnlyAboveItsMinimumVersion() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val prefs = activity.getSharedPreferences("SharesTipTop", 0)
        // Each round rewrites all three keys before calling ShowPopPup, so no round depends on the
        // result of the one before.
        val flagged = listOf("1.9.9", "2.4.9", "2.4.10", "2.5.0", "2.5", "2.5.1", "2.10", "3.0.0").map { min ->
            prefs.edit().putBoolean("popPup", true).putBoolean("popPup_IsRequired", true)
                .putString("popPup_minVersion", min).commit()
            PopPup.ShowPopPup(activity)
            min to prefs.getBoolean("popPup", false)
        }
        assertEquals(listOf("1.9.9" to false, "2.4.9" to false, "2.4.10" to false, "2.5.0" to true, "2.5" to true,
            "2.5.1" to true, "2.10" to true, "3.0.0" to true), flagged)
    }
}
