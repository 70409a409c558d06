/*
 * Immutable record of a labeled timestamp in a song, with a Moshi adapter; createdAt defaults to
 * construction time.
 */
package com.example.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SongBookmark(
    val id: String,
    val songId: String,
    val songTitle: String,
    val songArtist: String,
    val timestampMs: Long,
    val label: String,
    val colorTagHex: String = "#3B82F6", // Default Blue
    val loopDurationSeconds: Int = 20,
    val createdAt: Long = System.currentTimeMillis()
)
