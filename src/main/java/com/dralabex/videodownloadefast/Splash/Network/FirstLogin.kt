package com.dralabex.videodownloadefast.Splash.Network

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these by the JSON keys that the annotations give.
 */
class FirstLogin {

    var Id: Int = 0

    var AndroidId: String? = null

    @SerializedName("Result")
    var result: String? = null

}
