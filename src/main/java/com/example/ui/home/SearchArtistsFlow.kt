/*
 * Groups up to 200 search results by artist, giving each artist's song count and its first song's
 * cover.
 */
package com.example.ui.home

import com.example.models.Song

internal suspend fun searchArtistsFlow(results: List<Song>, query: String, filterField: String): List<Triple<String, Int, String?>> {
    val isArtistFilter = listOf("ARTISTA", "ARTISTAS").contains(filterField) || filterField.equals("TODOS", ignoreCase = true)
    if (!isArtistFilter || query.isBlank()) return emptyList()

    return results.take(200).groupBy { it.artist }.map { (artist, songs) ->
        Triple(artist, songs.size, songs.firstOrNull()?.getEffectiveCoverUrl(false))
    }
}
