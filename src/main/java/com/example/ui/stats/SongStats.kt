/*
 * Plain record of one song's identity, artwork link, genre, and listening totals, with both
 * counters starting at zero.
 */
package com.example.ui.stats

data class SongStats(
    val id: String,
    val title: String,
    val artist: String,
    val coverUrl: String,
    val genre: String,
    val playCount: Int = 0,
    val totalSeconds: Long = 0L
)
