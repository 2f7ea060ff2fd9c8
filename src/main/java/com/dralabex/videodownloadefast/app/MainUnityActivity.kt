/*
 * Hosts the Unity player and lays native views over its frame: a black loading cover and a record
 * button. Unity calls the overridden methods, and those that touch views hop to the UI thread
 * through UnityPlayer.currentActivity. Messages to Unity go to the "msg_flutter2unity" object.
 * Flags are kept in the "SharesTipTop" preferences. onCreate resets the country flag before
 * building the overlay, so the stored country is sent to Unity on each creation.
 */
package com.dralabex.videodownloadefast.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.company.product.OverrideUnityActivity
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.cliplist.ui.activities.ClipListActivity
import com.unity3d.player.UnityPlayer
import java.util.Locale

class MainUnityActivity : OverrideUnityActivity() {
    /**
     * Filled from mUnityPlayer in addControlsToUnityFrame; while null, the addView calls on it do
     * nothing.
     */
    var layoutUnity: FrameLayout? = null
    /**
     * Created in createAlayoutBtnRecord; GetBtnRecordSize run before that throws.
     */
    lateinit var BtnRecord: Button
    var boolean: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resetting the flag to false makes the check in addControlsToUnityFrame pass, so the
        // country is always sent on create.
        SetABooleanValue(false, "CountryToUnity")

        addControlsToUnityFrame()


    }

    override fun onRestart() {

        // On returning to this activity, Unity is told to start the webcam again, and the opened
        // flag is set true.
        UnityPlayer.UnitySendMessage(
            "msg_flutter2unity",
            "v_run_webcam_in_unity", ""
        )

        SetABooleanValue(true, "UnityOpened")
        super.onRestart()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls see the newest one.
        setIntent(intent)
        overridePendingTransition(
            R.anim.in_two_activity,
            R.anim.out_two_activity
        )
    }

    override fun onDestroy() {
        SetABooleanValue(false, "UnityOpened")
        super.onDestroy()
    }

    /**
     * Opens ClipListActivity with the custom transition; this activity is not finished here.
     */
    override fun CloseUnity() {
        val intent = Intent(this@MainUnityActivity, ClipListActivity::class.java)


        startActivity(intent)
        overridePendingTransition(
            R.anim.in_two_activity,
            R.anim.out_two_activity
        )
    }

    override fun FireBaseEvent(str: String) {
        MyEventFireBase.logEvent(str)
    }

    override fun ShowBtnRecord(showing: Int) {
        // Unity may call this off the UI thread, and view changes must run on it.
        UnityPlayer.currentActivity
            .runOnUiThread(object : Runnable {
                override fun run() {
                    try {
                        // This bare reference throws if the button is not yet created; the catch
                        // below then turns the call into a no-op.
                        BtnRecord
                        if (showing == 1) {
                            // Alpha alone changes, so the button keeps its place in the layout
                            // whether shown or not.
                            BtnRecord.setAlpha(1f)
                        } else {
                            BtnRecord.setAlpha(0f)
                        }
                    } catch (ex: java.lang.Exception) {
                    }
                }
            })
    }

    override fun ShowBannerAd() {


        UnityPlayer.currentActivity
            .runOnUiThread(object : Runnable {
                override fun run() {
                   // Shows the interstitial only if LoadAdFull has run and an ad has finished
                   // loading.
                   ControllerAdService.ShowFullAd()
                }
            })
    }

    override fun FinishUnity() {
        // Ends this activity and every activity below it in the same task.
        finishAffinity()
    }


    override fun onUnityPlayerUnloaded() {
        CloseUnity()
    }

    override fun GetBtnRecordSize(margin: Int, scale: Int) {
        UnityPlayer.currentActivity
            .runOnUiThread(object : Runnable {
                override fun run() {
                    // scale sets both width and height in pixels. For example, scale 200 and
                    // margin 100 give a 200x200 button centred 100 px above the bottom.
                    val lp = LayoutParams(scale, scale)
                    lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    lp.bottomMargin = margin
                    BtnRecord.setLayoutParams(lp)
                }
            })
    }

    fun addControlsToUnityFrame() {
        val xScreen = resources.displayMetrics.widthPixels
        val yScreen = resources.displayMetrics.heightPixels
        layoutUnity = mUnityPlayer as FrameLayout?
        if (!GetABooleanValue("CountryToUnity")) {
            var country = GetAStringValue("user_country")
            // An unset country comes back as an empty string; otherwise, for example, "US" becomes
            // "us" under the default locale.
            country = country.lowercase(Locale.getDefault())
            UnityPlayer.UnitySendMessage(
                "msg_flutter2unity",
                "v_country", country
            )
        }
        // The loading cover is added before the button, so the button is drawn above it.
        createALayoutForLoading(xScreen, yScreen)
        createAlayoutBtnRecord(xScreen, yScreen)
    }

    fun createALayoutForLoading(xScreen: Int, yScreen: Int) {
        val mActivity: Context = this
        val ll = FrameLayout(mActivity)
        // The cover spans the full screen in pixels, hiding the Unity view while it starts.
        val lp = LayoutParams(xScreen, yScreen)
        ll.setLayoutParams(lp)
        layoutUnity?.addView(ll)
        ll.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlack))

        val image = ImageView(mActivity)
        val lp2 = LayoutParams(500, 500)
        lp2.gravity = Gravity.CENTER
        image.setLayoutParams(lp2)
        ll.addView(image)
        image.setBackgroundResource(R.mipmap.ic_cameraloading_img_foreground)
        // After 5000 ms the cover is hidden; INVISIBLE still keeps its space in the frame.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                ll.setVisibility(View.INVISIBLE)
            }
        }, 5000)
    }

    fun createAlayoutBtnRecord(xScreen: Int, yScreen: Int) {
        try {
            BtnRecord = Button(this)
            layoutUnity?.addView(BtnRecord)
            // Starts as 150x150 px with a 105 px bottom margin until GetBtnRecordSize replaces
            // these params.
            val lp = LayoutParams(150, 150)
            lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            lp.bottomMargin = 35 * 3
            BtnRecord.setAlpha(0f)
            // The button begins transparent and not clickable; ShowBtnRecord changes only its
            // alpha.
            BtnRecord.setClickable(false)
            BtnRecord.setLayoutParams(lp)
            BtnRecord.setBackgroundResource(R.drawable.ic_btn_record)
        } catch (ex: Exception) {
        }
    }

    /**
     * Stores the flag under the key str in the private "SharesTipTop" preferences file.
     */
    fun SetABooleanValue(value: Boolean, str: String) {
        val sharedPrefs = getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()
        editor.putBoolean(str, value)
        editor.apply()
        editor.commit()
    }

    fun GetABooleanValue(str: String): Boolean {
        val sharedPrefs = getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE)
        // Returns false when the key has never been written.
        return sharedPrefs.getBoolean(str, false)
    }

    fun GetAStringValue(str: String): String {
        val sharedPrefs = getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE)
        // Returns an empty string when the key is missing; toString gives a non-null String.
        return sharedPrefs.getString(str, "").toString()
    }
}
