/*
 * Gson request body for the popup seen call; it sends PopupId where the clip bodies send ClipId.
 */
package com.dralabex.videodownloadefast.clipdetails.Api

import com.google.gson.annotations.SerializedName

data class postSeenPopPupData
    (
    @SerializedName("AndroidId")
    var AndroidId: String,
    @SerializedName("PopupId")
    var PopupId: Int,
    @SerializedName("Version")
    var Version:String,
    @SerializedName("Token")
    var Token:String,
    )
