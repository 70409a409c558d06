/*
 * Playback history reply in which every field may be absent, with three separate lists that can
 * carry songs.
 */
package com.example.api

import com.example.models.Song
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlaybackHistoryResponse(
    val success: Boolean? = null,
    val history: List<Song>? = null,
    val songs: List<Song>? = null,
    val data: List<Song>? = null,
    val message: String? = null
)
