package com.example.ui.artist

import androidx.compose.runtime.Composable
import com.example.models.Song
import com.example.ui.PlayerViewModel
import com.example.utils.ArtistDeepLinkManager

/**
 * Opens the artist bio for an artist link (upmusic://artist/<name>, .../artist/<id>) that
 * MainActivity handed to ArtistDeepLinkManager; closing it clears the pending artist.
 */
@Composable
fun ArtistDeepLinkHost(allSongs: List<Song>, playerViewModel: PlayerViewModel, onSongPlay: () -> Unit) {
    val pending = ArtistDeepLinkManager.pendingArtistIdOrName.value
    if (!pending.isNullOrBlank()) {
        ArtistBioDialog(
            artistName = pending,
            songs = allSongs,
            playerViewModel = playerViewModel,
            onSongPlay = onSongPlay,
            onDismiss = { ArtistDeepLinkManager.pendingArtistIdOrName.value = null }
        )
    }
}
