/*
 * Builds a composable ColumnScope lambda that draws one playlist as a row: a cover image, the name
 * above a fixed subtitle, and a round play button. The cover falls back to a generated image when
 * coverUrl is null or empty. Pressing the button hands the view model, the playlist and onSongPlay
 * to a remembered PlaylistPlay handler.
 */
package com.example.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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

/**
 * The function itself is not composable; it only returns the block, so it can be called anywhere,
 * but the result must be invoked inside a ColumnScope during composition.
 */
fun PlaylistRowContent(
    playlist: Playlist,
    playerViewModel: PlayerViewModel,
    onSongPlay: () -> Unit
): @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // safeName is just playlist.name; it feeds the image description, the fallback cover
            // and the title text.
            val safeName = playlist.name
            // Playlists without a cover get a generated placeholder image
            val safeCoverUrl: String? = if (playlist.coverUrl.isNullOrEmpty()) Song.generateSvgFallbackCover(safeName, "Playlist", playlist.id) else playlist.coverUrl
            AppAsyncImage(
                data = safeCoverUrl,
                contentDescription = safeName,
                modifier = Modifier
                    .size(70.dp)
                    .clip(RoundedCornerShape(12.dp))
            )
            // weight(1f) lets the text column take the width left after the 70 dp cover, the 40 dp
            // button and the 14 dp gaps.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = safeName,
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "No catálogo",
                    color = Color(0xFF9CA3AF),
                    fontSize = 13.sp,
                    maxLines = 2
                )
            }
            // remember keyed on all three inputs reuses one handler across recompositions and
            // builds a new one only when any of them changes.
            IconButton(
                onClick = remember(playerViewModel, playlist, onSongPlay) { PlaylistPlay(playerViewModel, playlist, onSongPlay) },
                modifier = Modifier
                    .size(40.dp)
                    .background(Color(0xFF3B82F6), CircleShape)
            ) {
                Icon(Icons.Rounded.PlayArrow, "Reproducir Playlist", tint = Color.White)
            }
        }
    }
