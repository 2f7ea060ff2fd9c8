/*
 * Wraps Firebase Analytics. Create must run before logEvent, because both lateinit fields are
 * unset until then and reading them throws. Each event carries the prefixed device id as user_id.
 */
package com.dralabex.videodownloadefast.app

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object MyEventFireBase {

    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var context: Context
    fun Create(cont: Context){
       context = cont
       mFirebaseAnalytics = FirebaseAnalytics.getInstance(cont)
   }

    fun logEvent(name:String){
       val bundle =  Bundle().apply {
           putString("user_id", UtilController.GetAndroidId(context))
        }

        mFirebaseAnalytics.logEvent(name,bundle)
    }

}
