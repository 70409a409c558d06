/*
 * Defines a fixed set of lyric card looks. Each look pairs a string id and a display name with a
 * background gradient brush and with text, accent and badge colours. Every badge background is
 * that look's accent colour at low alpha, so the badge tints towards the accent over the card
 * background.
 */
package com.example.ui.lyrics

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.example.ui.theme.SpotifyGreen

/**
 * A single shared instance, so the list below is built once, on the object's first use, and every
 * caller gets the same objects.
 */
object LyricCardThemes {
    /**
     * List order is the order the looks are offered in. The "cyberpunk" look uses linearGradient,
     * whose default runs diagonally from the top-left to the bottom-right corner, while the others
     * use vertical gradients. The "oled" look has only two colour stops and a 0.15 badge alpha,
     * against 0.2 for the rest.
     */
    val themes = listOf(
        CardTheme(
            id = "spotify",
            name = "Spotify Green",
            backgroundBrush = Brush.verticalGradient(
                listOf(Color(0xFF0F2B1D), Color(0xFF121212), Color(0xFF0A1810))
            ),
            textColor = Color.White,
            accentColor = SpotifyGreen,
            badgeBg = SpotifyGreen.copy(alpha = 0.2f)
        ),
        CardTheme(
            id = "cyberpunk",
            name = "Neon Cyber",
            backgroundBrush = Brush.linearGradient(
                listOf(Color(0xFF2A0845), Color(0xFF6441A5), Color(0xFF000000))
            ),
            textColor = Color.White,
            accentColor = Color(0xFF00F2FE),
            badgeBg = Color(0xFF00F2FE).copy(alpha = 0.2f)
        ),
        CardTheme(
            id = "sunset",
            name = "Sunset Glow",
            backgroundBrush = Brush.verticalGradient(
                listOf(Color(0xFF4A154B), Color(0xFF800020), Color(0xFF1A0008))
            ),
            textColor = Color.White,
            accentColor = Color(0xFFFF5252),
            badgeBg = Color(0xFFFF5252).copy(alpha = 0.2f)
        ),
        CardTheme(
            id = "golden",
            name = "Golden Hour",
            backgroundBrush = Brush.verticalGradient(
                listOf(Color(0xFF3E2723), Color(0xFF1B0000), Color(0xFF0D0000))
            ),
            textColor = Color.White,
            accentColor = Color(0xFFFFD700),
            badgeBg = Color(0xFFFFD700).copy(alpha = 0.2f)
        ),
        CardTheme(
            id = "oled",
            name = "OLED Minimal",
            backgroundBrush = Brush.verticalGradient(
                listOf(Color(0xFF121212), Color(0xFF000000))
            ),
            textColor = Color.White,
            accentColor = Color.White,
            badgeBg = Color.White.copy(alpha = 0.15f)
        )
    )
}
