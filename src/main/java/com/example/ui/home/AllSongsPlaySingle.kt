/*
 * Click handler that plays just this song, passing a one-element list with start index 0 and no
 * playlist, then runs onSongPlay.
 */
package com.example.ui.home

import com.example.models.Song
import com.example.ui.PlayerViewModel

class AllSongsPlaySingle(
    private val playerViewModel: PlayerViewModel,
    private val song: Song,
    private val onSongPlay: () -> Unit
) : () -> Unit {
    override fun invoke() {
        playerViewModel.playPlaylist(listOf(song), 0)
        onSongPlay()
    }
}
