/*
 * Passes the songs to saveSongs on the repository instance obtained from the given context.
 */
package com.example.ui.home

import android.content.Context
import com.example.data.repository.MusicCatalogRepository
import com.example.models.Song

internal suspend fun saveSongsToDiskCache(context: Context, songs: List<Song>) {
    val repo = MusicCatalogRepository.getInstance(context)
    repo.saveSongs(songs)
}
