/*
 * Wraps album playback as a function value: invoking it hands the song list to playPlaylist
 * starting at index 0, then calls onSongPlay.
 */
package com.example.ui.home

import com.example.models.Song
import com.example.ui.PlayerViewModel

internal class PlayAlbumAction(
    private val playerViewModel: PlayerViewModel,
    private val albSongs: List<Song>,
    private val onSongPlay: () -> Unit
) : () -> Unit {
    override fun invoke() {
        playerViewModel.playPlaylist(albSongs, 0)
        onSongPlay()
    }
}
