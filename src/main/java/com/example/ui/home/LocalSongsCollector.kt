/*
 * Receives song lists from a Room flow and publishes a non-empty list only when the current
 * catalog is empty or starts with a fallback_ song and no initial sync is running. It then
 * recomputes derived state and clears loading.
 */
package com.example.ui.home

import com.example.models.Song
import kotlinx.coroutines.flow.FlowCollector

class LocalSongsCollector(private val model: HomeViewModel) : FlowCollector<List<Song>> {
    override suspend fun emit(mappedList: List<Song>) {
        if (mappedList.isNotEmpty()) {
            val curSize = model._songs.value.size
            val firstSongId = model._songs.value.firstOrNull()?.id
            val is100PercentFallback = firstSongId?.startsWith("fallback_") == true

            // Never replace an already-loaded real catalog with an empty or temporary Room response.
            if ((curSize == 0 || is100PercentFallback) && !model._isInitialSyncing.value) {
                model._songs.value = mappedList
                model.recomputeCatalogDerivedState(mappedList)
                model._isLoading.value = false
            }
        }
    }
}
