/*
 * Models a reply whose songs may arrive under top_songs, songs or data, every field nullable.
 */
package com.example.api

import com.example.models.Song
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopSongsResponse(
    val success: Boolean? = null,
    val top_songs: List<Song>? = null,
    val songs: List<Song>? = null,
    val data: List<Song>? = null,
    val message: String? = null
)
