/*
 * Request body for api/setting/list, serialized by Gson under the annotated keys.
 */
package com.dralabex.videodownloadefast.Splash.Network

import com.google.gson.annotations.SerializedName

class SettingFilter(
    @SerializedName("AndroidId") var AndroidId: String,
    @SerializedName("Version") var Version: String,
    @SerializedName("Token") var Token: String

)
