package com.example.ui.lyrics

/**
 * isSynced is false when the line timestamps are artificial rather than read from LRC.
 */
data class SongLyrics(
    val songId: String,
    val title: String,
    val artist: String,
    val lines: List<LyricLine>, // Parsed and/or plain text
    val isSynced: Boolean = true
)
