package com.example.ui.home

import android.content.Context
import android.util.Log
import com.example.data.repository.MusicCatalogRepository

internal suspend fun loadInstantCache(context: Context, model: HomeViewModel) {
    // Loads the songs cached in Room so the home screen can render before the network fetch
    runCatching {
        val repo = MusicCatalogRepository.getInstance(context)
        val localSongs = repo.getLocalSongs()
        // An empty cache leaves songs and loading state untouched; any error is only logged.
        if (localSongs.isNotEmpty()) {
            model._songs.value = localSongs
            model.recomputeCatalogDerivedState(localSongs)
            // The loading flag is cleared only after songs and derived state are set.
            model._isLoading.value = false
            Log.d("HomeViewModel", "Instant init: loaded ${localSongs.size} songs from Room, isLoading=false")
        }
    }.onFailure { e ->
        Log.d("HomeViewModel", "Instant init cache error: ${e.message}")
    }
}
