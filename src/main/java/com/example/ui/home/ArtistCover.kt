/*
 * Renders a compact, centred artist tile: a circular avatar, the artist's name, a fixed "Artista"
 * label and a small green "Ver" pill. The avatar loads the cover through AppAsyncImage when the
 * string is non-blank and otherwise falls back to a tinted person icon. The composable holds no
 * state and takes no click handler.
 */
package com.example.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.SpotifyGreen

@Composable
internal fun ArtistCover(name: String, cover: String?) {
    Column(
        modifier = Modifier.padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Clip comes before background, so both the dark fill and the cropped image stay inside
        // the 68dp circle.
        Box(
            modifier = Modifier.size(68.dp).clip(CircleShape).background(Color(0xFF2D2A3E)),
            contentAlignment = Alignment.Center
        ) {
            // Without a cover image, a person icon is shown instead
            if (cover != null && cover.isNotBlank()) AppAsyncImage(cover, name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            else Icon(Icons.Filled.Person, name, modifier = Modifier.size(36.dp), tint = Color(0xFFA78BFA))
        }
        // Long names are cut to one line with an ellipsis, so the tile's height does not grow with
        // the name's length.
        Text(name, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text("Artista", color = Color(0xFF9CA3AF), fontSize = 11.sp, textAlign = TextAlign.Center)
        // The pill is SpotifyGreen at 15% alpha behind full-strength green text, and it has no
        // click modifier.
        Surface(shape = CircleShape, color = SpotifyGreen.copy(alpha = 0.15f)) {
            Text("Ver", color = SpotifyGreen, fontSize = 11.sp,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp))
        }
    }
}
