/*
 * WorkManager worker that pre-fills the shared ExoPlayer cache. doWork runs on WorkManager's
 * background thread and streams each URL through a CacheDataSource, one after another, blocking
 * that thread.
 */
package com.dralabex.videodownloadefast.clipdetails.work

import android.content.Context
import android.net.Uri
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dralabex.videodownloadefast.app.Constants
import com.dralabex.videodownloadefast.app.MyApp
import com.dralabex.videodownloadefast.clipdetails.utils.logError
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheWriter

/**
 * Downloads the clip addresses given under KEY_STORY_DATA into MyApp.simpleCache, so the player
 * reads them from the cache.
 */
class PreCachingService(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // If no cache exists, the work fails at once and nothing is downloaded.
        val cache = MyApp.simpleCache ?: return Result.failure()
        val dataSource = CacheDataSource.Factory().setCache(cache)
            .setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory())
            .createDataSource()
        // A missing array or null entries are skipped rather than failing the work.
        for (url in inputData.getStringArray(Constants.KEY_STORY_DATA).orEmpty().filterNotNull()) {
            try {
                // The DataSpec has no length, so the whole resource is cached. With null buffer
                // and listener, CacheWriter allocates its own buffer and reports no progress.
                CacheWriter(dataSource, DataSpec(Uri.parse(url)), null, null).cache()
            } catch (e: Exception) {
                logError(this, e.message)
            }
        }
        // Success is returned even when every URL failed.
        return Result.success()
    }
}
