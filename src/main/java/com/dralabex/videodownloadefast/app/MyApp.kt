/*
 * Runs once per process at app start: it sets up analytics, the ads SDK, a static context and one
 * shared ExoPlayer disk cache, then resets a preference and starts ad loading. Other code reaches
 * the context and the cache through the companion, and both stay null until onCreate has run.
 */
package com.dralabex.videodownloadefast.app

import android.app.Application
import android.content.Context
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import dagger.hilt.android.HiltAndroidApp
import java.io.File

@HiltAndroidApp(Application::class)
class MyApp : Hilt_MyApp() {


    companion object {
        var context: Context? = null
        var simpleCache: SimpleCache? = null
    }

    var adView: AdView? = null

    override fun onCreate() {
        super.onCreate()
        MyEventFireBase.Create(this)
        MobileAds.initialize(this) {}
        context = this
        // Least recently used entries are evicted once the cache goes past 500 * 1048576 =
        // 524,288,000 bytes.
        val evictor = LeastRecentlyUsedCacheEvictor(500 * (1024 * 1024).toLong())
        val databaseProvider = ExoDatabaseProvider(this)
        // The null check keeps one SimpleCache per process, because SimpleCache does not allow two
        // instances on the same folder.
        if (simpleCache == null)
            simpleCache = SimpleCache(File(cacheDir, "cache"), evictor, databaseProvider)
        SetTag()
        ControllerAdService.loadNativeAd(this)
        ControllerAdService.LoadAdFull(this)


    }


    /**
     * Writes the string "null" under ClipTag in SharesTipTop on every app start, overwriting any
     * earlier value.
     */
    private fun SetTag() {
        val sharedPreferences = getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("ClipTag", "null")
        editor.apply()
        editor.commit()
    }


}
