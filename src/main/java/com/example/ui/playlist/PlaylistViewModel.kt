/*
 * Keeps the playlists in memory in a StateFlow, starting with a single favorites playlist, and
 * exposes it read-only to observers. Each change builds a new list from the current value and
 * assigns it back, so collectors get a fresh emission each time. Playlists are matched by id and
 * songs by song id.
 */
package com.example.ui.playlist

import androidx.lifecycle.ViewModel
import com.example.models.Playlist
import com.example.models.Song
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PlaylistViewModel : ViewModel() {

    /**
     * This id and name must match what toggleFavorite looks for, or favorites would be added a
     * second time.
     */
    private val _playlists = MutableStateFlow<List<Playlist>>(
        listOf(
            Playlist(
                id = "favorites_playlist_id",
                name = "Favoritas",
                coverUrl = Song.generateSvgFallbackCover("Favoritas", "Minhas Músicas", "favs"),
                songs = listOf()
            )
        )
    )
    val playlists: StateFlow<List<Playlist>> = _playlists.asStateFlow()

    fun toggleFavorite(song: Song) {
        val updatedList = _playlists.value.toMutableList()
        // Favorites are found by their id (kept through a rename) or by name, either spelling; the
        // first match wins.
        val favIndex = updatedList.indexOfFirst { it.id == "favorites_playlist_id" || it.name == "Favoritas" || it.name == "Favoritos" }
        // If favorites were deleted through deletePlaylist, a new favorites playlist holding only
        // this song is added at the end.
        if (favIndex != -1) {
            val fav = updatedList[favIndex]
            // This is a toggle: a song already present is removed by id, otherwise it is added at
            // the end.
            val isFav = fav.songs.any { it.id == song.id }
            val newSongs = if (isFav) {
                fav.songs.filter { it.id != song.id }
            } else {
                fav.songs + song
            }
            updatedList[favIndex] = fav.copy(songs = newSongs)
            _playlists.value = updatedList
        } else {
            updatedList.add(
                Playlist(
                    id = "favorites_playlist_id",
                    name = "Favoritas",
                    coverUrl = Song.generateSvgFallbackCover("Favoritas", "Minhas Músicas", "favs"),
                    songs = listOf(song)
                )
            )
            _playlists.value = updatedList
        }
    }

    fun addPlaylist(playlist: Playlist) {
        // New playlists go to the front here, while createPlaylist adds them at the end; neither
        // checks for a duplicate id.
        _playlists.value = listOf(playlist) + _playlists.value
    }

    fun createPlaylist(name: String, description: String? = null, coverUrl: String? = null) {
        // When no cover is given, one is generated, with "Playlist" as the subtitle if there is no
        // description.
        val finalCover = coverUrl ?: Song.generateSvgFallbackCover(name, description ?: "Playlist", name)
        val newPlaylist = Playlist(
            id = UUID.randomUUID().toString(),
            name = name,
            coverUrl = finalCover,
            description = description,
            songs = listOf()
        )
        _playlists.value = _playlists.value + newPlaylist
    }

    fun updatePlaylist(playlistId: String, newName: String, newCoverUrl: String?, newDescription: String?) {
        _playlists.value = _playlists.value.map { p ->
            if (p.id == playlistId) {
                // The cover is replaced even when newCoverUrl is null, and no fallback is
                // generated as it is in createPlaylist.
                p.copy(
                    name = newName,
                    coverUrl = newCoverUrl,
                    description = newDescription
                )
            } else p
        }
    }

    fun deletePlaylist(playlistId: String) {
        _playlists.value = _playlists.value.filter { it.id != playlistId }
    }

    fun addSongToPlaylist(playlistId: String, song: Song) {
        _playlists.value = _playlists.value.map { p ->
            if (p.id == playlistId && p.songs.none { it.id == song.id }) {
                p.copy(songs = p.songs + song)
            } else p
        }
    }

    fun moveSong(playlistId: String, fromIndex: Int, toIndex: Int) {
        _playlists.value = _playlists.value.map { p ->
            if (p.id == playlistId) {
                val list = p.songs.toMutableList()
                // With songs [A, B, C], moving 0 to 2 removes A to give [B, C] and inserts it at
                // 2, giving [B, C, A]. If either index is out of range, the playlist is left
                // unchanged.
                if (fromIndex in list.indices && toIndex in list.indices) {
                    val song = list.removeAt(fromIndex)
                    list.add(toIndex, song)
                    p.copy(songs = list)
                } else p
            } else p
        }
    }

    fun sortSongsInPlaylist(playlistId: String, criteria: String) {
        _playlists.value = _playlists.value.map { p ->
            if (p.id == playlistId) {
                // Sorting ignores case, and ties keep their current order because sortedBy is
                // stable. An unknown criteria keeps the current order.
                val sortedList = when (criteria) {
                    "TITLE_ASC" -> p.songs.sortedBy { it.title.lowercase() }
                    "ARTIST_ASC" -> p.songs.sortedBy { it.artist.lowercase() }
                    "REVERSE" -> p.songs.reversed()
                    else -> p.songs
                }
                p.copy(songs = sortedList)
            } else p
        }
    }

    fun removeSongFromPlaylist(playlistId: String, songId: String) {
        _playlists.value = _playlists.value.map { p ->
            if (p.id == playlistId) {
                p.copy(songs = p.songs.filter { it.id != songId })
            } else p
        }
    }
}
