package com.dralabex.videodownloadefast.app

object Constants {
    /**
     * Holds the same value as ApiClient.BASE_URL.
     */
    const val baseUrl: String = "https://api.example/"
    const val appId: String = "dralabex_"
    const val tokenApp: String = "YOUR_APP_TOKEN"

    /**
     * One process-wide value, reset to 0 whenever the process restarts.
     */
    var pos = 0
    const val LastPage: String = "LastPage"
    const val LastTag: String = "LastTag"
    const val IndexClip: String = "IndexClip"
    const val KeyClipList: String = "KeyClipLIst"
    const val ClipTag: String = "ClipTag"
    const val CurrentClipIndex: String = "CurrentClipIndex"
    const val KeySharePreference = "SharesTipTop"
    const val KEY_STORY_DATA = "KEY_STORY_DATA"
    const val KEY_STORIES_LIST_DATA = "KEY_STORY_DATA"

    const val  ratingOpenedApp = "isSecondOpened"



    const val unityOpened = "UnityOpened"

    const val Ads_Full_First_Count = "Ads_Full_First_Count"

    const val CountryToUnity = "CountryToUnity"

    const val tabLayoutView1 = "Popular"
    const val tabLayoutView2 = "Recent"

    /**
     * Every server base URL goes through this: the system property "backend.url", when set,
     * points them all at one server instead (the stand-in in stubs/backend on this machine).
     */
    fun server(baseUrl: String): String = System.getProperty("backend.url") ?: baseUrl

}
