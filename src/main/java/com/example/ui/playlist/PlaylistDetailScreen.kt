/*
 * Shows one playlist as a lazy list: a header item with cover, name, optional description, song
 * count and a play-all button, then one row per song. The button and every row go through the
 * local play function. It hands the whole song list, a start index and the playlist to the view
 * model, then calls onSongPlay. Favorite marks come from the view model's favoriteSongIds,
 * collected as state, so rows recompose when that set changes.
 */
package com.example.ui.playlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.models.Playlist
import com.example.models.Song
import com.example.ui.PlayerViewModel
import com.example.ui.home.AppAsyncImage
import com.example.ui.home.SongRow

/** A playlist's songs: play all from the first, or play one within the playlist. */
@Composable
fun PlaylistDetailScreen(
    playlist: Playlist,
    playerViewModel: PlayerViewModel,
    onBack: () -> Unit,
    onSongPlay: () -> Unit
) {
    // Collected as Compose state, so a toggle in any row updates the set and redraws each row's
    // favorite mark.
    val favoriteSongIds by playerViewModel.favoriteSongIds.collectAsState()
    // The queue passed is always the full playlist.songs. Tapping the third row (index 2) starts
    // playback at index 2 of that list, with the playlist as context.
    fun play(index: Int) {
        playerViewModel.playPlaylist(playlist.songs, index, playlist)
        onSongPlay()
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0C0B14)),
        contentPadding = PaddingValues(bottom = 96.dp)
    ) {
        // A single header item holds the back button, the cover and title block and the play-all
        // button, so they scroll away with the songs.
        item {
            IconButton(onClick = onBack, modifier = Modifier.padding(8.dp)) {
                Icon(Icons.Filled.ArrowBack, "Voltar", tint = Color.White)
            }
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                // Without a cover URL, a fallback cover is generated from the playlist name, the
                // label "Playlist" and the id.
                AppAsyncImage(
                    playlist.coverUrl ?: Song.generateSvgFallbackCover(playlist.name, "Playlist", playlist.id),
                    playlist.name,
                    Modifier.size(120.dp).clip(RoundedCornerShape(12.dp))
                )
                Spacer(Modifier.width(16.dp))
                Column(Modifier.weight(1f)) {
                    Text(playlist.name, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    playlist.description?.let { Text(it, color = Color(0xFF9CA3AF), fontSize = 12.sp, maxLines = 3) }
                    Text("${playlist.songs.size} músicas", color = Color(0xFF9CA3AF), fontSize = 13.sp)
                }
            }
            // Disabled for an empty playlist, so play(0) is never reached with no songs.
            Button(
                onClick = { play(0) },
                enabled = playlist.songs.isNotEmpty(),
                modifier = Modifier.padding(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) {
                Icon(Icons.Filled.PlayArrow, null)
                Spacer(Modifier.width(6.dp))
                Text("Tocar tudo")
            }
            Spacer(Modifier.height(4.dp))
        }
        // The index given to play is the row's position in playlist.songs, the same list passed to
        // playPlaylist.
        itemsIndexed(playlist.songs) { index, song ->
            SongRow(
                song, song.id in favoriteSongIds, playerViewModel, onArtistClick = null,
                onPlay = { play(index) },
                onPlaySingle = null,
                onToggleFavorite = { playerViewModel.toggleFavorite(song) }
            )
        }
    }
}
