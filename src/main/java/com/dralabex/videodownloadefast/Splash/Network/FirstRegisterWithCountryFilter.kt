/*
 * Request body for the api/user/add registration call; Gson writes each property under the key in
 * its annotation, and every field is a non-null String, including Lat and Lon.
 */
package com.dralabex.videodownloadefast.Splash.Network

import com.google.gson.annotations.SerializedName

class FirstRegisterWithCountryFilter(
    @SerializedName("AndroidId") var AndroidId: String,
    @SerializedName("Country") var Country: String,
    @SerializedName("RegionName") var RegionName: String,
    @SerializedName("City") var City: String,
    @SerializedName("Lat") var Lat: String,
    @SerializedName("Lon") var Lon: String,
    @SerializedName("Ip") var Ip: String,
    @SerializedName("Version") var Version: String,
    @SerializedName("Token") var Token: String
)
