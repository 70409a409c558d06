/*
 * Click handler that starts playback of the artist's song list from its first entry, then calls
 * onSongPlay.
 */
package com.example.ui.home

import com.example.models.Song
import com.example.ui.PlayerViewModel

class PlayArtistSongs(
    private val playerViewModel: PlayerViewModel,
    private val artistSongs: List<Song>,
    private val onSongPlay: () -> Unit
) : () -> Unit {
    override fun invoke() {
        playerViewModel.playPlaylist(artistSongs, 0)
        onSongPlay()
    }
}
