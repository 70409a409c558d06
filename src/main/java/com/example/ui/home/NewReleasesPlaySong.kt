/*
 * Click handler that queues the new-releases list as a playlist with id recents, starting at the
 * tapped song, then runs onSongPlay.
 */
package com.example.ui.home

import com.example.models.Playlist
import com.example.models.Song
import com.example.ui.PlayerViewModel

class NewReleasesPlaySong(
    private val song: Song,
    private val lancamentosList: List<Song>,
    private val playerViewModel: PlayerViewModel,
    private val onSongPlay: () -> Unit
) : () -> Unit {
    override fun invoke() {
        val recentsPlaylist = Playlist(
            id = "recents",
            name = "Lançamentos",
            coverUrl = song.coverUrl,
            songs = lancamentosList
        )
        // The start index is the list's first equal song, or -1 if it is absent.
        playerViewModel.playPlaylist(lancamentosList, lancamentosList.indexOf(song), recentsPlaylist)
        onSongPlay()
    }
}
