/*
 * Groups search results into albums, but only when one of the album filter labels is selected.
 */
package com.example.ui.home

import com.example.models.Song

internal suspend fun searchAlbumsFlow(results: List<Song>, filterField: String): List<Triple<String, String, List<Song>>> {
    val isAlbumFilter = listOf("ALBUM", "ALBUNS", "ÁLBUM", "ÁLBUNS").contains(filterField)
    if (!isAlbumFilter) return emptyList()

    // Scans at most 200 songs and skips blank albums; each album's artist comes from its first
    // song.
    return results.take(200).filter { !it.album.isNullOrBlank() }
        .groupBy { it.album!! }
        .map { (album, songs) -> Triple(album, songs.firstOrNull()?.artist ?: "Vários Artistas", songs) }
}
