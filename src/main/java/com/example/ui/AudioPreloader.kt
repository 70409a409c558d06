package com.example.ui

import android.content.Context
import android.util.Log
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Manages background preload jobs and removal of songs from the local disk cache.
 */
object AudioPreloader {

    private val preloaderScope = CoroutineScope(Dispatchers.IO)
    private val currentJobs = mutableListOf<Job>()

    /** Bytes of each upcoming song written to the disk cache ahead of its turn. */
    private const val PRELOAD_BYTES = 512 * 1024L

    /**
     * Cancels the running preload jobs, then writes the start of each of [urls] to the disk cache
     * (AudioCache), through the same data source the player reads from.
     */
    fun preloadNextSongs(
        context: Context,
        urls: List<String>
    ) {
        synchronized(currentJobs) {
            currentJobs.forEach { it.cancel() }
            currentJobs.clear()
            urls.filter { it.isNotBlank() }.forEach { url ->
                val writer = CacheWriter(
                    AudioCache.getCacheDataSourceFactory(context).createDataSource(),
                    DataSpec.Builder().setUri(url).setLength(PRELOAD_BYTES).build(),
                    null, null
                )
                val job = preloaderScope.launch {
                    // A failed preload only means the player fetches the song itself.
                    try { writer.cache() } catch (e: Exception) { Log.d("AudioPreloader", "Preload falhou: ${e.message}") }
                }
                job.invokeOnCompletion { writer.cancel() }
                currentJobs += job
            }
        }
    }

    /**
     * Evicts the given past urls from local disk cache.
     */
    fun evictPastSongs(context: Context, pastUrls: List<String>) {
        // Returns at once; removal runs later on the IO dispatcher.
        preloaderScope.launch {
            try {
                val cache = AudioCache.getInstance(context)
                pastUrls.forEach { url ->
                    if (url.isNotBlank()) {
                        // A failure on one URL is printed and the loop goes on to the rest.
                        try {
                            cache.removeResource(url)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Works only while cache keys equal the URL string, as with the default cache key factory.
     */
    fun removeCache(context: Context, url: String) {
        evictPastSongs(context, listOf(url))
    }
}
