/*
 * Click handler that queues the recently played list as a history playlist, starting at the tapped
 * song, then runs onSongPlay.
 */
package com.example.ui.home

import com.example.models.Playlist
import com.example.models.Song
import com.example.ui.PlayerViewModel

class RecentPlaySong(
    private val song: Song,
    private val recentList: List<Song>,
    private val playerViewModel: PlayerViewModel,
    private val onSongPlay: () -> Unit
) : () -> Unit {
    override fun invoke() {
        val recentsPlaylist = Playlist(
            id = "history",
            name = "Tocadas recentemente",
            coverUrl = song.coverUrl,
            songs = recentList
        )
        // Starts at the first equal song in recentList, or -1 if none matches.
        playerViewModel.playPlaylist(recentList, recentList.indexOf(song), recentsPlaylist)
        onSongPlay()
    }
}
