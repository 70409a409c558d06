/*
 * Groups the same seven color roles as RawPaletteData, plus a ready Brush, so one value carries a
 * full scheme for drawing.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

data class AlbumPalette(
    val primary: Color,
    val onPrimary: Color,
    val accent: Color,
    val glow: Color,
    val backgroundTop: Color,
    val backgroundBottom: Color,
    val cardSurface: Color,
    val gradientBrush: Brush
)
