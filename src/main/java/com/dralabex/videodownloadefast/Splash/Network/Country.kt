package com.dralabex.videodownloadefast.Splash.Network

/**
 * Reply of the country look-up; Gson fills these by the JSON keys, which are the property names.
 */
class Country {
    var country: String? = null
    var regionName: String? = null
    var city: String? = null
    var lat: Double? = null
    var lon: Double? = null
    var query: String? = null
}
