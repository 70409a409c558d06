/*
 * Narrows a song list in up to two passes: it first keeps only downloaded ids when offline mode is
 * on, then matches the selected genre text as a case-insensitive substring against genre, title,
 * artist and album.
 */
package com.example.ui.home

import com.example.models.Song

internal fun filterSongs(
    allSongs: List<Song>,
    selectedGenre: String?,
    onlyOffline: Boolean,
    downloadedIds: Set<String>
): List<Song> {
    var baseList = allSongs
    if (onlyOffline) {
        baseList = baseList.filter { downloadedIds.contains(it.id) }
    }

    // Null, these tab names and "Músicas" skip the text pass; for example "Rock" keeps a song
    // titled "Rockstar".
    val isSpecialCategory = listOf("Tudo", "Playlists", "Rádios", "Artistas", "Podcasts", "Favoritas").contains(selectedGenre)
    if (selectedGenre != null && !isSpecialCategory && !selectedGenre.equals("Músicas", ignoreCase = true)) {
        val sg = selectedGenre.lowercase().trim()
        baseList = baseList.filter { song ->
            val g = song.genre?.lowercase() ?: ""
            val t = song.title.lowercase()
            val a = song.artist.lowercase()
            val al = song.album?.lowercase() ?: ""
            g.contains(sg) || song.genre.equals(selectedGenre, ignoreCase = true) || t.contains(sg) || a.contains(sg) || al.contains(sg)
        }
    }
    return baseList
}
