/*
 * When invoked, it builds a one-song playlist from the episode, starts it at index 0, and
 * afterwards calls onSongPlay.
 */
package com.example.ui.home

import com.example.models.Song
import com.example.ui.PlayerViewModel

import kotlin.collections.listOf

class PlayPodcastEpisodeInList(
    private val playerViewModel: PlayerViewModel,
    private val podSong: Song,
    private val onSongPlay: () -> Unit
) : () -> Unit {
    override fun invoke() {
        playerViewModel.playPlaylist(listOf(podSong), 0)
        onSongPlay()
    }
}
