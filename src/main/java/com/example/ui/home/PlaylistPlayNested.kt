/*
 * Click handler that starts the given playlist at index 0, passing the playlist with its songs,
 * and then runs onSongPlay.
 */
package com.example.ui.home

import com.example.models.Playlist
import com.example.ui.PlayerViewModel

class PlaylistPlayNested(
    private val playerViewModel: PlayerViewModel,
    private val playlist: Playlist,
    private val onSongPlay: () -> Unit
) : () -> Unit {
    override fun invoke() {
        playerViewModel.playPlaylist(playlist.songs, 0, playlist)
        onSongPlay()
    }
}
