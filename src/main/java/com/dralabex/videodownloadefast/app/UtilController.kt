/*
 * Holds shared helpers for device identity, storage, camera and audio permissions, and an in-app
 * rating dialog. The rating flow keeps an open counter in the SharesTipTop preferences through
 * GetOpenedForRate and SetOpenedForRate: each showing adds one, and submitting sets it to -1. The
 * rating bar listener stores the chosen stars in ratingValue, and the submit button reads that
 * value to choose between the store page and a toast.
 */
package com.dralabex.videodownloadefast.app

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.dralabex.videodownloadefast.R

@SuppressLint("HardwareIds")
object UtilController {
    /**
     * The last rating from the bar lives in the object, so it carries over between dialogs until
     * the bar changes again.
     */
    var ratingValue = 0
    var unityisopen = false
    fun GetAndroidId(context: Context): String {
        // The ANDROID_ID gets a "dralabex_" prefix. This id is what analytics and the popup report
        // send as the user.
        return "dralabex_" + Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }


    //<editor-fold defaultstate="collapsed" desc="Permession">
    fun hasNoPermissions(activity: Activity): Boolean {
        // True when any one of the four permissions is not granted, so a single missing grant is
        // enough.
        return (ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED)
                || ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.CAMERA
        ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.RECORD_AUDIO
        ) != PackageManager.PERMISSION_GRANTED
    }

    fun requestPermission(activity: Activity) {
        // Asks for all four permissions at once with request code 0, so the activity's result
        // callback receives code 0.
        ActivityCompat.requestPermissions(
            activity,
            permissions,
            0
        )
    }

    val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )
    //</editor-fold>


    fun ShowRating(context: Activity) {
        // Example: with nothing stored, 0 + 1 = 1 is saved; after a submit stored -1, the next
        // showing saves 0.
        val noOpened = GetOpenedForRate(context)+1
        SetOpenedForRate(context,noOpened)
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.rating_layout)
        val window: Window? = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val HeadPic = dialog.findViewById<ImageView>(R.id.imgappIcon)
        val BtnSubmitRate = dialog.findViewById<Button>(R.id.btn_rate)
        val TxtSadOrHappy = dialog.findViewById<TextView>(R.id.txtSadOrHappy)
        val info = dialog.findViewById<TextView>(R.id.txtinfo)

        Glide.with(context).load(R.drawable.logorating).circleCrop().into(HeadPic)
        val rateBar = dialog.findViewById<RatingBar>(R.id.rate)


        BtnSubmitRate.setOnClickListener {
            // Only 4 or 5 stars open the store page. rating.toInt truncates, so 3.5 counts as 3
            // and gets the toast.
            if (ratingValue>=4){
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dralabex.videodownloadefast")))
            }else{
                Toast.makeText(context, "Thanks for rating", Toast.LENGTH_LONG).show()
            }
            // Submitting resets the counter to -1 whatever the rating was.
            SetOpenedForRate(context, -1)
            dialog.dismiss()
        }


        // Any change on the bar reveals the button and the message and picks the text by the same
        // 4-star threshold.
        rateBar.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                info.visibility = View.GONE
                BtnSubmitRate.visibility = View.VISIBLE
                TxtSadOrHappy.visibility = View.VISIBLE
                ratingValue = rating.toInt()
                if (ratingValue>=4){
                    TxtSadOrHappy.text = ("Thank you We're so happy to hear ;)")
                }else{
                    TxtSadOrHappy.text = ("Thank you, We're sad to hear :(")
                }
            }

        dialog.show()
    }




    /**
     * Reads the counter stored under isSecondOpened and returns 0 when it is absent.
     */
    fun GetOpenedForRate(activity: Activity): Int {
        val preferences: SharedPreferences = activity.getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE)
        return preferences.getInt("isSecondOpened", 0)
    }

    fun SetOpenedForRate(activity:Activity, i: Int) {
        val preferences: SharedPreferences = activity.getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE)
        @SuppressLint("CommitPrefEdits")
        val editor: SharedPreferences.Editor = preferences.edit()
        editor.putInt("isSecondOpened", i)
        editor.apply()
        editor.commit()
    }

}
