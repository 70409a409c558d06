/*
 * Click handler that queues the favorites list as a playlist whose cover is the tapped song's,
 * starts at that song, then runs onSongPlay.
 */
package com.example.ui.home

import com.example.models.Playlist
import com.example.models.Song
import com.example.ui.PlayerViewModel

class FavoritesPlaySong(
    private val song: Song,
    private val favoriteSongs: List<Song>,
    private val playerViewModel: PlayerViewModel,
    private val onSongPlay: () -> Unit
) : () -> Unit {
    override fun invoke() {
        val favPl = Playlist(
            id = "favs",
            name = "Músicas Favoritas",
            coverUrl = song.coverUrl,
            songs = favoriteSongs
        )
        // The start index is the first equal match, or -1 when the song is absent.
        playerViewModel.playPlaylist(favoriteSongs, favoriteSongs.indexOf(song), favPl)
        onSongPlay()
    }
}
