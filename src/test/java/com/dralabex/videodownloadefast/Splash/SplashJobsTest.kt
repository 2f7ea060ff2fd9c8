/*
 * Robolectric tests that start SplashActivity against BackendServer, often fed from a per-test
 * copy of its data, and check what the splash leaves behind. They cover the registration and
 * settings it writes to the SharesTipTop preferences, the launch counter with its rating dialog,
 * and the update popup. Each test starts the server through Driver.backend, launches the splash
 * and lets Driver run the main looper until the next activity starts. Preferences are read through
 * getters, so every check sees the current application.
 */
package com.dralabex.videodownloadefast.Splash

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import com.dralabex.videodownloadefast.Driver
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.Splash.Network.Setting
import com.dralabex.videodownloadefast.Splash.Network.SettingFilter
import com.dralabex.videodownloadefast.app.MyApp
import com.dralabex.videodownloadefast.app.UtilController
import com.dralabex.videodownloadefast.cliplist.ui.activities.ClipListActivity
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Path

/** The splash screen's jobs, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SplashJobsTest {
    /**
     * Gives each test its own directory for edited data, deleted after the test.
     */
    @get:Rule val tmp = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("SharesTipTop", 0)
    /**
     * The device id the app registers with; stored device_id values are compared against it.
     */
    private val id get() = UtilController.GetAndroidId(app)

    /** A copy of the stand-in's data with [edit] applied to it. */
    private fun data(edit: (File) -> Unit): Path {
        val dir = tmp.newFolder()
        // Copies the whole default data tree with overwrite, so edits never touch the shared files
        // that other tests use.
        File("stubs/backend/data").copyRecursively(dir, true)
        edit(dir)
        return dir.toPath()
    }

    /**
     * Fails the test when the text to replace is absent, so an edit that matches nothing cannot
     * let a test pass against unchanged data.
     */
    private fun File.replace(from: String, to: String) = writeText(readText().replace(from, to).also { assertNotEquals(readText(), it) })

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup()
    /**
     * Returns the activity the splash starts next, or null if none starts within Driver's wait.
     */
    private fun launch(): Activity? { splash(); return Driver.awaitNext() }
    /**
     * Picks the newest shown dialog that contains the view; last throws NoSuchElementException if
     * no dialog does.
     */
    private fun dialogWith(view: Int): Dialog = ShadowDialog.getShownDialogs().last { it.findViewById<View>(view) != null }
    /**
     * isSecondOpened is the launch counter; it reads 0 when not yet stored.
     */
    private fun count() = prefs.getInt("isSecondOpened", 0)
    private fun <T : View> Dialog.v(id: Int): T = findViewById<T>(id)!!

    @Test
    fun firstLaunch_appStartRegistersStoresSettingsAndPopupThenOpensList() {
        assertEquals("null", prefs.getString("ClipTag", null)) // MyApp ran
        assertNotNull(MyApp.simpleCache)
        Driver.backend()
        splash()
        // Only peeks at the requested activity without starting it, so the preferences are checked
        // as the splash left them; Driver.next at the end consumes it.
        assertTrue(Driver.idleUntil { shadowOf(app).peekNextStartedActivity() != null })
        assertEquals(id, prefs.getString("device_id", null))
        assertEquals("Germany", prefs.getString("user_country", null))
        assertEquals(listOf(6, 4, 3), listOf("Ads_Full_Count", "Ads_Reward_Count", "Ads_Full_First_Count").map { prefs.getInt(it, 0) })
        assertEquals(listOf(true, true, false, true), listOf("Ads_Reward_Show", "Ads_AppBanner_Show", "Ads_VideoBanner_Show", "Ads_Full_Show").map { prefs.getBoolean(it, false) })
        assertTrue(prefs.getBoolean("popPup", false))
        assertEquals("A new version is out", prefs.getString("popPup_title", null))
        assertEquals("https://example.org/update", prefs.getString("popPup_btnUrl", null))
        assertEquals("2.0.0", prefs.getString("popPup_minVersion", null))
        assertEquals(1, prefs.getInt("popPup_Id", 0))
        assertTrue(Driver.next() is ClipListActivity)
    }

    @Test
    fun firstLaunch_failedLookupStillRegisters() {
        // With an empty range table the look-up finds no country, yet registration must still go
        // through.
        Driver.backend(data { File(it, "ip_ranges.json").writeText("[]") })
        assertTrue(launch() is ClipListActivity)
        assertEquals(id, prefs.getString("device_id", null)) // the stand-in answered the registration
        assertFalse(prefs.contains("user_country"))
    }

    @Test
    fun firstLaunch_backendDownOpensListWithAdsOff() {
        // Seeds values that the splash must overwrite, so the checks below prove it wrote its
        // fallback rather than keeping old values.
        prefs.edit().putBoolean("Ads_Full_Show", true).putInt("Ads_Full_Count", 9).commit()
        Driver.stopBackend()
        try {
            assertTrue(launch() is ClipListActivity)
            assertFalse(prefs.contains("device_id"))
            listOf("Ads_Reward_Show", "Ads_AppBanner_Show", "Ads_VideoBanner_Show", "Ads_Full_Show").forEach { assertFalse(it, prefs.getBoolean(it, true)) }
            listOf("Ads_Full_Count", "Ads_Reward_Count", "Ads_Full_First_Count").forEach { assertEquals(it, 4, prefs.getInt(it, 0)) }
        } finally {
            // Restarts the server even when an assertion fails, because Driver keeps one port and
            // server across the run.
            Driver.backend()
        }
    }

    @Test
    fun laterLaunch_sameCountryOpensList_changedCountryRegistersAgain() {
        Driver.backend()
        // State of an earlier launch: registered, set_ip set and country Germany, which matches
        // what the look-up returns in the first test.
        prefs.edit().putString("device_id", id).putBoolean("set_ip", true).putString("user_country", "Germany").commit()
        assertTrue(launch() is ClipListActivity)
        // A stored country that differs from the look-up. The next launch must register again,
        // which writes Germany back.
        prefs.edit().putString("user_country", "France").commit()
        assertTrue(launch() is ClipListActivity)
        assertEquals("Germany", prefs.getString("user_country", null))
    }

    @Test
    fun launchCounter_ratingAtCount2_fourStarsOpenStore() {
        Driver.backend()
        assertTrue(launch() is ClipListActivity)
        // The first launch counts 1 and shows no rating dialog.
        assertEquals(1, count())
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.rate) != null })
        // The second launch counts 2, which brings up the rating dialog.
        val list = launch()!!
        val rating = dialogWith(R.id.rate)
        assertEquals(3, count()) // the dialog itself counts one more
        rating.v<RatingBar>(R.id.rate).rating = 4f
        rating.v<Button>(R.id.btn_rate).performClick()
        val store = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.dralabex.videodownloadefast", store.dataString)
        assertEquals(-1, count())
    }

    @Test
    fun launchCounter_ratingAtCount6_fewStarsToast_thenCounterStopsAtMinusOne() {
        Driver.backend()
        // Starting from 5 makes this launch count 6, the other count that shows the dialog.
        prefs.edit().putInt("isSecondOpened", 5).commit()
        val list = launch()!!
        val rating = dialogWith(R.id.rate)
        rating.v<RatingBar>(R.id.rate).rating = 3f
        rating.v<Button>(R.id.btn_rate).performClick()
        assertEquals("Thanks for rating", ShadowToast.getTextOfLatestToast())
        // With 3 stars only a toast appears; 4 stars opened the store in the test above.
        assertNull(shadowOf(list).nextStartedActivity)
        assertEquals(-1, count())
        // Remembers how many dialogs exist, so the check below looks only at those shown by the
        // next launch.
        val shown = ShadowDialog.getShownDialogs().size
        assertTrue(launch() is ClipListActivity)
        assertEquals(-1, count())
        assertTrue(ShadowDialog.getShownDialogs().drop(shown).none { it.findViewById<View>(R.id.rate) != null })
    }

    /** How many popups the stand-in sends this device now, through the app's own settings call. */
    private fun popupsOnServer(): Int? {
        // Stays null until a listener method runs. -1 marks an error or failure, so null after the
        // wait means no answer came at all.
        var n: Int? = null
        LoginClass().getSettings(SettingFilter(id, "2.5.0", "API_PASSWORD_PLACEHOLDER"), object : LoginClass.SettingFinish {
            // t1 is counted as the popups sent; a missing list counts as 0.
            override fun responseSuccess(settings: Setting) { n = settings.t1?.size ?: 0 }
            override fun responseFailed() { n = -1 }
            override fun onFailure() { n = -1 }
        })
        // The main looper has to run, because LoginClass posts its results there.
        Driver.idleUntil(5_000) { n != null }
        return n
    }

    @Test
    fun popup_optionalIsShownOnceAndReportedSeen() {
        Driver.backend()
        assertTrue(launch() is ClipListActivity)
        val popup = dialogWith(R.id.Hedear)
        assertEquals("A new version is out", popup.v<TextView>(R.id.Hedear).text.toString())
        // An optional popup can be dismissed and shows its close button.
        assertTrue(shadowOf(popup).isCancelable)
        assertEquals(View.VISIBLE, popup.v<View>(R.id.CloseBtn).visibility)
        // The popPup flag is cleared once the optional popup has been shown.
        assertFalse(prefs.getBoolean("popPup", true))
        // Polls because the seen report reaches the server asynchronously; each poll makes a fresh
        // settings call.
        assertTrue(Driver.idleUntil { popupsOnServer() == 0 }) // the stand-in recorded it as seen
    }

    @Test
    fun popup_requiredCannotBeClosedStaysFlaggedAndOpensItsUrl() {
        Driver.backend(data {
            // Makes the popup required with MinVersion 2.5.0; by SplashRulesTest's table the flag
            // then stays set.
            File(it, "settings.json").replace("\"IsRequired\": false", "\"IsRequired\": true")
            File(it, "settings.json").replace("\"MinVersion\": \"2.0.0\"", "\"MinVersion\": \"2.5.0\"")
        })
        val list = launch()!!
        val popup = dialogWith(R.id.Hedear)
        assertFalse(shadowOf(popup).isCancelable)
        // INVISIBLE rather than GONE, so the button keeps its space in the layout.
        assertEquals(View.INVISIBLE, popup.v<View>(R.id.CloseBtn).visibility)
        assertTrue(prefs.getBoolean("popPup", false))
        popup.v<Button>(R.id.submit).performClick()
        val open = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://example.org/update", open.dataString)
        // Opening the URL does not dismiss a required popup.
        assertTrue(popup.isShowing)
        // The server still has the popup for this device, so it was not reported as seen.
        assertEquals(1, popupsOnServer())
    }
}
