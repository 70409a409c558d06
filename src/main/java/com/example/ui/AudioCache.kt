/*
 * Keeps one process-wide SimpleCache for streamed audio and builds the data-source factory the
 * player reads through. getInstance creates the cache lazily under a lock. If creation fails it
 * retries once on a wiped folder, and after that falls back to a small timestamped cache.
 * evictResource and the factory both use that single instance. Each data source reads the current
 * auth token and user code when it is created.
 */
package com.example.ui

import android.content.Context
import android.util.Log
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

/**
 * Singleton to manage ExoPlayer Audio Cache caching.
 */
object AudioCache {
    /**
     * Null until the first getInstance call and never cleared afterwards, so every later caller
     * gets the same instance.
     */
    private var simpleCache: SimpleCache? = null

    /**
     * The lock makes concurrent first calls build only one cache, since a SimpleCache claims its
     * folder exclusively and a second instance on the same folder fails.
     */
    @Synchronized
    fun getInstance(context: Context): SimpleCache {
        if (simpleCache == null) {
            val cacheDirectory = File(context.applicationContext.cacheDir, "audio_stream_cache")
            if (!cacheDirectory.exists()) {
                cacheDirectory.mkdirs()
            }
            // 150 * 1024 * 1024 = 157,286,400 bytes; past that total the least recently used spans
            // are evicted.
            val evictor = LeastRecentlyUsedCacheEvictor(150L * 1024 * 1024)
            val databaseProvider = StandaloneDatabaseProvider(context.applicationContext)
            
            try {
                simpleCache = SimpleCache(cacheDirectory, evictor, databaseProvider)
            } catch (e: Throwable) {
                // Recovery wipes the folder, losing all cached audio, then tries once more with
                // the same evictor and database provider.
                Log.e("AudioCache", "Failed to create SimpleCache, attempting recovery", e)
                try {
                    cacheDirectory.deleteRecursively()
                    cacheDirectory.mkdirs()
                    simpleCache = SimpleCache(cacheDirectory, evictor, databaseProvider)
                } catch (fallbackEx: Throwable) {
                    // With both attempts failed, simpleCache stays null and the fallback below
                    // runs; an exception from that constructor is not caught and reaches the
                    // caller.
                    Log.e("AudioCache", "Failed SimpleCache creation second time", fallbackEx)
                }
            }
        }
        // Fallback to a secondary temp cache if everything fails
        return simpleCache ?: run {
            // This result is stored in simpleCache, so later calls after both attempts fail
            // reuse one timestamped directory and instance capped at 20 MiB.
            val fallbackDir = File(context.applicationContext.cacheDir, "temp_audio_cache_${System.currentTimeMillis()}").apply { mkdirs() }
            SimpleCache(fallbackDir, LeastRecentlyUsedCacheEvictor(20L * 1024 * 1024), StandaloneDatabaseProvider(context.applicationContext)).also { simpleCache = it }
        }
    }

    /**
     * Removes a specific stream resource from cache (e.g. invalid/failed read).
     */
    fun evictResource(context: Context, key: String) {
        // Any error, including one from creating the cache, is logged and swallowed, so callers
        // need no handling.
        try {
            val cache = getInstance(context.applicationContext)
            // The key must match the one used when writing; CacheDataSource's default cache key is
            // the request URI string, so callers pass the stream URL.
            cache.removeResource(key)
            Log.d("AudioCache", "Evicted corrupt or failed cache key: $key")
        } catch (ex: Throwable) {
            Log.w("AudioCache", "Could not evict cache key $key: ${ex.message}")
        }
    }

    /**
     * Builds and returns the CacheDataSource.Factory to create an ExoPlayer MediaSource
     */
    fun getCacheDataSourceFactory(context: Context): CacheDataSource.Factory {
        val appContext = context.applicationContext
        val httpDataSourceFactory = object : androidx.media3.datasource.HttpDataSource.Factory {
            private val defaultFactory = DefaultHttpDataSource.Factory()
                .setUserAgent("UpMusic/2.0 (Linux; Android; ExoPlayer)")
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(30_000)
                .setReadTimeoutMs(30_000)

            override fun createDataSource(): androidx.media3.datasource.HttpDataSource {
                val prefs = appContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                // Token precedence: the in-memory ApiClient token, then the "auth_token"
                // preference, then "token".
                val bearer = com.example.api.ApiClient.authToken
                    ?: prefs.getString("auth_token", null)
                    ?: prefs.getString("token", null)
                
                val userId = prefs.getString("user_codigo", null)
                    ?: prefs.getString("codigo_usuario", null)

                val playbackHeaders = mutableMapOf<String, String>()
                if (bearer != null && bearer.isNotBlank()) {
                    playbackHeaders["Authorization"] = "Bearer $bearer"
                }
                if (userId != null && userId.isNotBlank()) {
                    playbackHeaders["X-User-Code"] = userId
                }
                playbackHeaders["Accept"] = "*/*"

                // Each call replaces the wrapped factory's default property map, so headers never
                // carry over from an earlier data source.
                return defaultFactory
                    .setDefaultRequestProperties(playbackHeaders)
                    .createDataSource()
            }

            override fun setDefaultRequestProperties(defaultRequestProperties: Map<String, String>): androidx.media3.datasource.HttpDataSource.Factory {
                defaultFactory.setDefaultRequestProperties(defaultRequestProperties)
                return this
            }
        }

        // DefaultDataSource sends http(s) URIs to the wrapped factory and reads file, asset and
        // content URIs locally.
        val upstreamDataSourceFactory = DefaultDataSource.Factory(appContext, httpDataSourceFactory)

        // A cache read or write error makes the rest of that request go straight upstream instead
        // of failing playback.
        return CacheDataSource.Factory()
            .setCache(getInstance(appContext))
            .setUpstreamDataSourceFactory(upstreamDataSourceFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }
}
