/*
 * Gson request body for the clip list call. The page property is sent under the JSON key Page, and
 * the other fields under their own names.
 */
package com.dralabex.videodownloadefast.cliplist.network.api

import com.google.gson.annotations.SerializedName

data class PostData(
    @SerializedName("AndroidId")
    var AndroidId: String,

    @SerializedName("Version")
    var Version: String,

    @SerializedName("Tag")
    var Tag: String,

    @SerializedName("Token")
    var Token: String,

    @SerializedName("Page")
    var page: Int
)
