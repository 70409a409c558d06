/*
 * Click handler that plays an existing playlist from its first song, passing the playlist itself
 * along with its songs, then runs onSongPlay.
 */
package com.example.ui.home

import com.example.models.Playlist
import com.example.ui.PlayerViewModel

class PlaylistPlay(
    private val playerViewModel: PlayerViewModel,
    private val playlist: Playlist,
    private val onSongPlay: () -> Unit
) : () -> Unit {
    override fun invoke() {
        playerViewModel.playPlaylist(playlist.songs, 0, playlist)
        onSongPlay()
    }
}
