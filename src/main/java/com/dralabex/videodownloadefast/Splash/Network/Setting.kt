/*
 * Response model for api/setting/list: Gson fills T with TBean entries and T1 with PopInfo
 * entries, and both nested classes are Serializable, so instances can go wherever Java
 * serialization is needed.
 */
package com.dralabex.videodownloadefast.Splash.Network

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson maps the JSON keys named in the annotations to these properties.
 */
class Setting {

    @SerializedName("T") var t: MutableList<TBean>? = null
    @SerializedName("T1") var t1: List<PopInfo>? = null

    /**
     * No SerializedName here, so Gson matches the JSON keys parameter, value and description by
     * exact property name.
     */
    class TBean : Serializable {
        var parameter: String? = null
        var value: String? = null
        var description: String? = null
    }

    class PopInfo :
        Serializable {
        @SerializedName("Title") var title: String? = null
        @SerializedName("Description") var description: String? = null
        @SerializedName("Picture") var picture: String? = null
        @SerializedName("ButtonTitle") var buttonTitle: String? = null
        @SerializedName("ButtonColor") var buttonColor: String? = null
        @SerializedName("ButtonUrl") var buttonUrl: String? = null
        @SerializedName("ButtonTitleColor") var buttonTitleColor: String? = null
        /**
         * Nullable, so a missing key stays null instead of becoming false.
         */
        @SerializedName("IsRequired") var isRequired: Boolean? = null
        @SerializedName("MinVersion") var minVersion: String? = null
        @SerializedName("Id") var id: Int? = null
    }
}
