/*
 * Bundles one named lyric card style: a background brush plus text, accent and badge colors.
 */
package com.example.ui.lyrics

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

data class CardTheme(
    val id: String,
    val name: String,
    val backgroundBrush: Brush,
    val textColor: Color,
    val accentColor: Color,
    val badgeBg: Color
)
