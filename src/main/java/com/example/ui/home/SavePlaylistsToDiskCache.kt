/*
 * Passes the playlists to the clear-and-save call on the repository instance obtained from the
 * context.
 */
package com.example.ui.home

import android.content.Context
import com.example.data.repository.MusicCatalogRepository
import com.example.models.Playlist

internal suspend fun savePlaylistsToDiskCache(context: Context, playlists: List<Playlist>) {
    val repo = MusicCatalogRepository.getInstance(context)
    repo.clearAndSavePlaylists(playlists)
}
