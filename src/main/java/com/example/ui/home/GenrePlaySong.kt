/*
 * Click handler that queues the genre's song list as a playlist named after the selected genre,
 * starting at the tapped song, then runs onSongPlay.
 */
package com.example.ui.home

import com.example.models.Playlist
import com.example.models.Song
import com.example.ui.PlayerViewModel

class GenrePlaySong(
    private val selectedGenre: String?,
    private val song: Song,
    private val songs: List<Song>,
    private val playerViewModel: PlayerViewModel,
    private val onSongPlay: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // A null genre gives the id genre_null and the name Gênero.
        val genrePl = Playlist(
            id = "genre_${selectedGenre}",
            name = selectedGenre ?: "Gênero",
            coverUrl = song.coverUrl,
            songs = songs
        )
        playerViewModel.playPlaylist(songs, songs.indexOf(song), genrePl)
        onSongPlay()
    }
}
