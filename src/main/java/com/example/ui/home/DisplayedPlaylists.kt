/*
 * Picks which playlists to show for the selected genre, returning all of them when nothing is
 * selected or a category tab is selected.
 */
package com.example.ui.home

import com.example.models.Playlist

internal fun displayedPlaylists(playlists: List<Playlist>, selectedGenre: String?): List<Playlist> {
    val categories = listOf(
        "Tudo",
        "Músicas",
        "Playlists",
        "Rádios",
        "Artistas",
        "Podcasts",
        "Favoritas"
    )
    val isCategoryTab = categories.contains(selectedGenre)
    return if (selectedGenre == null || isCategoryTab) {
        playlists
    } else {
        val sg = selectedGenre.lowercase()
        // A playlist matches when its name or any song's genre contains the text, ignoring case.
        // Songs with a null genre never match.
        val filtered = playlists.filter { playlist ->
            playlist.name.contains(sg, ignoreCase = true) || 
            playlist.songs.any { song ->
                song.genre?.contains(sg, ignoreCase = true) == true
            }
        }
        // If nothing matches, the full list is returned instead of an empty one.
        filtered.ifEmpty { playlists }
    }
}
