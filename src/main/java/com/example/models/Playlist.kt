package com.example.models

import com.squareup.moshi.JsonClass

/**
 * id and name are required; absent songs become an empty list.
 */
@JsonClass(generateAdapter = true)
data class Playlist(
    val id: String,
    val name: String,
    val coverUrl: String? = null,
    val songs: List<Song> = emptyList(),
    val description: String? = null
)
