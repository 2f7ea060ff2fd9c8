package com.dralabex.videodownloadefast.Splash.Network

/**
 * Gson fills these by field name, so property casing must match the response.
 */
class FirstLogin {

    var Id: Int = 0

    var AndroidId: String? = null

    var Result: String? = null

}
