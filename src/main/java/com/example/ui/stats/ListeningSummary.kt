package com.example.ui.stats

/**
 * As built by getSummary, totalTimeMinutes is never below 3 × totalSongsPlayed, and each top list
 * holds at most 5 entries.
 */
data class ListeningSummary(
    val totalTimeMinutes: Long,
    val totalSongsPlayed: Int,
    val streakDays: Int,
    val topSongs: List<SongStats>,
    val topArtists: List<Pair<String, Int>>, // Artist name to plays count
    val topGenres: List<Pair<String, Int>>, // Genre name to plays count
    val favoriteTimeOfDay: String, // e.g. "Noite", "Manhã"
    val favoriteDayOfWeek: String // e.g. "Sexta", "Terça"
)
