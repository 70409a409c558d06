/*
 * Holds seven color roles without a brush, the form DynamicPaletteCache keeps under string keys.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

data class RawPaletteData(
    val primary: Color,
    val onPrimary: Color,
    val accent: Color,
    val glow: Color,
    val backgroundTop: Color,
    val backgroundBottom: Color,
    val cardSurface: Color
)
