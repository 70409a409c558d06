package com.example.ui

import android.content.Context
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

    /**
     * Cancels and clears any running preload jobs.
     */
    fun preloadNextSongs(
        context: Context,
        urls: List<String>
    ) {
        // Only cancels and clears jobs already in the list; nothing is started here.
        synchronized(currentJobs) {
            currentJobs.forEach { it.cancel() }
            currentJobs.clear()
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
