/*
 * Lists the selectable theme choices, each pairing a display label with a primary and a brighter
 * companion color.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

enum class AppThemeOption(
    val displayName: String,
    val primaryColor: Color,
    val brightColor: Color
) {
    /**
     * The primary and bright colors here equal SpotifyGreen and SpotifyBrightGreen in ColorKt.
     */
    BLUE("Azul Elétrico", Color(0xFF1D82F5), Color(0xFF3399FF)),
    GREEN("Verde Spotify", Color(0xFF1DB954), Color(0xFF1ED760)),
    PURPLE("Azul Tailwind", Color(0xFF3B82F6), Color(0xFF60A5FA)),
    RED("Vermelho Pop", Color(0xFFE50914), Color(0xFFFF4D4D)),
    ORANGE("Laranja Fogo", Color(0xFFFF6D00), Color(0xFFFF9E40)),
    CYAN("Ciano Cyber", Color(0xFF00E5FF), Color(0xFF64FFDA)),
    GOLD("Ouro Midas", Color(0xFFFFD700), Color(0xFFFFE57F)),
    /**
     * Carries the same two colors as BLUE, so code reading its primaryColor gets that blue.
     */
    DYNAMIC("Cor Dinâmica (Material You)", Color(0xFF1D82F5), Color(0xFF3399FF))
}
