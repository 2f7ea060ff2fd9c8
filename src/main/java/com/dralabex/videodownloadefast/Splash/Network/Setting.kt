package com.dralabex.videodownloadefast.Splash.Network

import java.io.Serializable

/**
 * Gson maps JSON keys to these property names, so T and T1 cannot be renamed freely.
 */
class Setting {

    var T: MutableList<TBean>? = null
    var T1: List<PopInfo>? = null

    /**
     * Every field stays null when its key is absent from the response.
     */
    class TBean : Serializable {
        var parameter: String? = null
        var value: String? = null
        var description: String? = null
    }

    class PopInfo :
        Serializable {
        var Title: Boolean? = null
        var Description: String? = null
        var Picture: String? = null
        var ButtonTitle: String? = null
        var ButtonColor: String? = null
        var ButtonUrl: String? = null
        var ButtonTitleColor: String? = null
        var IsRequired: Boolean? = null
        var MinVersion: String? = null
        var Id: Int? = null
    }
}
