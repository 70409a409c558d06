/*
 * Click handler that queues the whole song list as an all-songs playlist, starting at the tapped
 * song, then runs onSongPlay.
 */
package com.example.ui.home

import com.example.models.Playlist
import com.example.models.Song
import com.example.ui.PlayerViewModel

class AllSongsPlaySong(
    private val song: Song,
    private val allSongs: List<Song>,
    private val playerViewModel: PlayerViewModel,
    private val onSongPlay: () -> Unit
) : () -> Unit {
    override fun invoke() {
        val allPl = Playlist(
            id = "all_songs",
            name = "Todas as Músicas",
            coverUrl = song.coverUrl,
            songs = allSongs
        )
        // indexOf finds the first equal song, or -1 if it is absent.
        playerViewModel.playPlaylist(allSongs, allSongs.indexOf(song), allPl)
        onSongPlay()
    }
}
