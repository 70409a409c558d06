/*
 * Click handler that queues the offline song list as a playlist, starting at the tapped song, then
 * runs onSongPlay.
 */
package com.example.ui.home

import com.example.models.Playlist
import com.example.models.Song
import com.example.ui.PlayerViewModel

class OfflinePlaySong(
    private val song: Song,
    private val songs: List<Song>,
    private val playerViewModel: PlayerViewModel,
    private val onSongPlay: () -> Unit
) : () -> Unit {
    override fun invoke() {
        val offlinePl = Playlist(
            id = "offline_feed",
            name = "Músicas Offline",
            coverUrl = song.coverUrl,
            songs = songs
        )
        // indexOf picks the first equal song, or -1 when it is missing.
        playerViewModel.playPlaylist(songs, songs.indexOf(song), offlinePl)
        onSongPlay()
    }
}
