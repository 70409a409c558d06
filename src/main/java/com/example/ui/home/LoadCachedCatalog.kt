/*
 * Fills the home catalog at startup from the quickest source available. If Room already has songs,
 * the first sync is done and no initial sync is running, those songs are shown at once. A forced
 * refresh then runs only when the last sync time is missing or at least 24 hours old. Otherwise a
 * JSON catalog file is parsed once and every cache file is deleted. Parsed songs are shown and
 * copied into Room; if nothing was parsed, loading stays on and a fetch starts.
 */
package com.example.ui.home

import android.content.Context
import android.util.Log
import com.example.data.repository.MusicCatalogRepository
import com.example.models.Song
import java.io.File
import java.io.FileInputStream

private suspend fun loadCachedCatalog(
        context: Context,
        repo: MusicCatalogRepository,
        model: HomeViewModel
    ) {
        val sharedPref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val isFirstSyncDone = sharedPref.getBoolean("first_sync_completed", false)

        val dbSongs = repo.getLocalSongs()
        // While the initial sync flag is set, Room results are not shown here and the file-cache
        // path runs instead.
        if (dbSongs.isNotEmpty() && isFirstSyncDone && !model._isInitialSyncing.value) {
            model._songs.value = dbSongs
            model.recomputeCatalogDerivedState(dbSongs)
            model._isLoading.value = false
            Log.d("HomeViewModel", "Loaded ${dbSongs.size} songs instantly from local Room DB")

            // A stored zero counts as absent and falls back to the older timestamp key; if both
            // are zero, a sync is forced.
            val persistedLastSync = sharedPref.getLong("ultima_sincronizacao", 0L).takeIf { it > 0L }
            val lastSyncTime = persistedLastSync ?: sharedPref.getLong("last_catalog_sync_timestamp", 0L)
            val currentTime = System.currentTimeMillis()
            val twentyFourHoursMs = 24 * 60 * 60 * 1000L

            if (lastSyncTime == 0L || (currentTime - lastSyncTime) >= twentyFourHoursMs) {
                Log.d("SYNC", "Última sincronização há mais de 24h ou ausente. Forçando sincronização.")
                model.fetchData(true)
            }
            return
        }

        val baseUrl = "${com.example.api.ServerEndpoints.computeBaseUrl()}uploads/"
        val persistentFile = File(context.filesDir, "catalog_cache.json")
        val cacheDirFile = File(context.cacheDir, "catalog_cache.json")
        val legacyTmpFile = File(context.filesDir, "catalog_cache.json.tmp")

        var cachedSongs: List<Song> = emptyList()
        val cacheFiles = listOf(persistentFile, cacheDirFile)
        // filesDir is checked before cacheDir, and empty files are ignored.
        val activeCache = cacheFiles.firstOrNull { it.exists() && it.length() > 0 }

        if (activeCache != null) {
            try {
                val rawSongs = model.parseSongsFromInputStream(FileInputStream(activeCache))
                if (rawSongs.isNotEmpty()) {
                    cachedSongs = rawSongs.map { model.parseSongData(it, baseUrl) }
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Corrupted legacy cache detected, deleting", e)
            }
        }

        // The files are deleted even after a parse failure, so a corrupt file is not read again on
        // the next start.
        try {
            if (persistentFile.exists()) persistentFile.delete()
            if (cacheDirFile.exists()) cacheDirFile.delete()
            if (legacyTmpFile.exists()) legacyTmpFile.delete()
        } catch (ignored: Exception) {}

        if (cachedSongs.isNotEmpty()) {
            model._songs.value = cachedSongs
            model.recomputeCatalogDerivedState(cachedSongs)
            model._isLoading.value = false
            repo.saveSongs(cachedSongs)
        } else {
            model._isLoading.value = true
            model.fetchData(false)
        }
    }
