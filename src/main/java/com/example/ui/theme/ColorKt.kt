/*
 * Defines the fixed color constants as top-level values, then adds alias names that point at those
 * same values, so several naming schemes share seven base colors.
 */
@file:JvmName("ColorKt")

package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val SpotifyGreen = Color(0xFF1D82F5)
val SpotifyBrightGreen = Color(0xFF3399FF)
val SpotifyBlack = Color(0xFF121212)
val SpotifyDarkGray = Color(0xFF181818)
val SpotifyCardGray = Color(0xFF282828)
val SpotifyTextPrimary = Color(0xFFFFFFFF)
val SpotifyTextSecondary = Color(0xFFB3B3B3)

// Aliases of the base colors
val AppDarkBlue = SpotifyBlack
val AppSurfaceBlue = SpotifyDarkGray
val YtWhite = SpotifyTextPrimary
val YtLightGray = SpotifyTextSecondary
/**
 * A lowercase and a capitalized property would both compile to a getter named getSpotifyGreen, so
 * each lowercase alias renames its getter to avoid that clash.
 */
@get:JvmName("spotifyGreenAlias") val spotifyGreen = SpotifyGreen
@get:JvmName("spotifyBlackAlias") val spotifyBlack = SpotifyBlack
@get:JvmName("spotifyCardGrayAlias") val spotifyCardGray = SpotifyCardGray
@get:JvmName("spotifyTextSecondaryAlias") val spotifyTextSecondary = SpotifyTextSecondary
val YtRed = SpotifyGreen
