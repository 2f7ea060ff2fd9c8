/*
 * Gson request body for the tag list call, which sends AndroidId, Version and Token under
 * identical JSON keys.
 */
package com.dralabex.videodownloadefast.cliplist.network.api

import com.google.gson.annotations.SerializedName

data class PostDataHashTags(
    @SerializedName("AndroidId")
    var AndroidId: String,

    @SerializedName("Version")
    var Version: String,

    @SerializedName("Token")
    var Token: String
)
