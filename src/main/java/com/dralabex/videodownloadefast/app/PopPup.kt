/*
 * Shows a server-configured popup dialog whose title, text, image, button label, colors and link
 * are all read from the SharesTipTop preferences. A required popup hides its close button and
 * cannot be cancelled, and it clears the popPup flag only when this app's version is above
 * popPup_minVersion. An optional popup is reported as seen through an Rx network call, clears the
 * flag at once and can be dismissed. In both cases the submit button opens the stored URL.
 */
package com.dralabex.videodownloadefast.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.clipdetails.Api.ClientApiSeenPopPup
import com.dralabex.videodownloadefast.clipdetails.Api.postSeenPopPupData
import com.dralabex.videodownloadefast.clipdetails.utils.logError
import com.dralabex.videodownloadefast.model.LikeAndSeenResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object PopPup {
    fun ShowPopPup(context: Activity) {
        val preferences: SharedPreferences =
            context.getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE)
        @SuppressLint("CommitPrefEdits", "CutPasteId") val editor: SharedPreferences.Editor =
            preferences.edit()
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.poppup)
        val window: Window? = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        val PopPupPic = dialog.findViewById<ImageView>(R.id.update_img_head)
        val CancelBtn = dialog.findViewById<ImageView>(R.id.CloseBtn)
        val TVHeader = dialog.findViewById<TextView>(R.id.Hedear)
        val TVinfo = dialog.findViewById<TextView>(R.id.info)
        val BtnSubmit = dialog.findViewById<Button>(R.id.submit)




        TVHeader.text = preferences.getString("popPup_title", "Update")
        TVinfo.text = preferences.getString("popPup_descript", "Update")
        val pic = preferences.getString("popPup_pic", "Update")
        val btnUrl = preferences.getString("popPup_btnUrl", "Update")
        BtnSubmit.text = preferences.getString("popPup_btnTitle", "Submit")
        // Color.parseColor throws IllegalArgumentException on a stored string it cannot parse, so
        // both color values must be valid color strings such as #448aff.
        BtnSubmit.setTextColor(Color.parseColor(preferences.getString("popPup_btnTitleColor", "#ffffff")))
        BtnSubmit.backgroundTintList =  ColorStateList.valueOf(Color.parseColor(preferences.getString("popPup_btnColor", "#448aff")))

        val isRequired = preferences.getBoolean("popPup_IsRequired", false)
        // Submit only starts the intent and never dismisses, so a required popup stays on screen
        // while the activity lives.
        if (isRequired) {
            CancelBtn.visibility = View.INVISIBLE
            // Versions are compared part by part as numbers, a missing part counting as 0
            val codeVersionStr = "2.5.0".split(".")
            val serverVersionStr =
                preferences.getString("popPup_minVersion", "1.0.0")?.split(".")

            // For example, "2.5.0" is above "2.4.10" and below "2.10".
            val codeVersion = codeVersionStr.map { it.toInt() }
            // Every part must be an integer string, because toInt throws otherwise.
            val serverVersion = serverVersionStr!!.map { it.toInt() }
            val order = (0 until maxOf(codeVersion.size, serverVersion.size))
                .map { (codeVersion.getOrNull(it) ?: 0).compareTo(serverVersion.getOrNull(it) ?: 0) }
                .firstOrNull { it != 0 } ?: 0
            // Example: with popPup_minVersion "2.4", the lists [2,5,0] and [2,4] tie at index 0,
            // and index 1 gives 5 against 4, which is 1, so the flag is cleared. An equal or
            // higher minimum gives 0 or -1 and leaves the flag as it was.
            if (order > 0) {
                editor.putBoolean("popPup", false).apply()
                editor.commit()
            }
            dialog.setCancelable(false)

        } else {
            // Only optional popups are reported as seen, and a missing popPup_Id sends -1.
            setSeenPopPup(
                context,
                preferences.getInt(
                    "popPup_Id",
                    -1
                )
            )
            dialog.setCancelable(true)
            CancelBtn.visibility = View.VISIBLE
            editor.putBoolean("popPup", false).apply()
            editor.commit()
        }



        // The placeholder drawable shows while Glide loads pic.
        Glide.with(context).load(pic).placeholder(R.drawable.bc_cart_clip_list)
            .into(PopPupPic)


        CancelBtn.setOnClickListener {
            dialog.dismiss()
        }

        // Uses ACTION_VIEW so the system picks the app that handles btnUrl.
        BtnSubmit.setOnClickListener {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(btnUrl)))
        }
        dialog.show()

    }

    /**
     * Posts the device id, the popup id and the app version. The call runs on the io scheduler and
     * results come back on the main thread, where a success is ignored and an error is logged.
     */
    private fun setSeenPopPup(context: Activity, popUpid: Int) {
        var itemsObservable: Observable<ArrayList<LikeAndSeenResult>> =
            ClientApiSeenPopPup.getSeenPopPupApi().SetSeenPopPup(
                postSeenPopPupData(
                    UtilController.GetAndroidId(context),
                    popUpid,
                    "2.5.0",
                    "YOUR_API_KEY"
                )
            )
        itemsObservable = itemsObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        itemsObservable.subscribe({ likeAndSeenResult ->
            SuccessHasSeen(
                likeAndSeenResult
            )
        }) { throwable -> onErrorApi(throwable) }
    }


    private fun SuccessHasSeen(likeAndSeenResult: ArrayList<LikeAndSeenResult>) {

    }

    private fun onErrorApi(throwable: Throwable) {
        logError(this, throwable.message.toString())
    }

}
