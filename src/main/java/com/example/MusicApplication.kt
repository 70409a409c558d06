/*
 * Prepares process-wide state once at startup: it gives ApiClient the application context and any
 * saved auth token, installs one shared Coil image loader, and replaces the default crash handler.
 * The crash handler logs the throwable, saves its stack trace under "last_crash" in the same
 * "app_prefs" file that holds the token, and then passes the crash on to whichever handler was
 * installed before.
 */
package com.example

import android.app.Application
import android.content.Context
import android.util.Log
import coil.Coil
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.example.api.ApiClient
import com.example.utils.DataUriFetcher

class MusicApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ApiClient.appContext = applicationContext
        val sharedPref = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // Reads null when no token has been saved, so ApiClient starts without one.
        ApiClient.authToken = sharedPref.getString("auth_token", null)

        val imageLoader = ImageLoader.Builder(applicationContext)
            .components {
                // Registers the DataUriFetcher factory next to Coil's SVG decoder, so this loader
                // can handle both kinds of source.
                add(DataUriFetcher.Factory())
                add(SvgDecoder.Factory())
            }
            .memoryCache {
                MemoryCache.Builder(applicationContext)
                    .maxSizePercent(0.35) // Use 35% of app memory for images
                    .strongReferencesEnabled(true)
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(filesDir.resolve("image_cache"))
                    .maxSizeBytes(250L * 1024 * 1024) // 250 MB disk cache
                    .build()
            }
            .crossfade(true)
            .allowHardware(true)
            .build()

        // Makes this loader the singleton that Coil uses for requests that do not name their own
        // loader.
        Coil.setImageLoader(imageLoader)

        // Global uncaught exception handler so crashes are logged and saved for diagnostics
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The previous handler was captured on the line above, before this replacement, so it can
        // still be called at the end.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e("MusicApplication", "Uncaught exception on thread ${thread.name}", throwable)
            try {
                // Store the stack trace in SharedPreferences for later inspection if needed
                val sp = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                // Uses commit() instead of apply() because apply() writes in the background, and
                // the process may end before that write finishes.
                sp.edit().putString("last_crash", throwable.stackTraceToString()).commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Let the system handle the crash afterwards
            try {
                // Handing the crash to the previous handler lets the platform carry out its normal
                // crash handling; when no handler was set before, nothing more is done here.
                defaultHandler?.uncaughtException(thread, throwable)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
