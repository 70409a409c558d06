package com.example.models

import com.squareup.moshi.JsonClass

/**
 * id and name are required; absent songs become an empty list. isCustom marks a playlist the user
 * made (a smart playlist whose songs SmartPlaylistGenerator derives from its rules) rather than one
 * from the server's catalog.
 */
@JsonClass(generateAdapter = true)
data class Playlist(
    val id: String,
    val name: String,
    val coverUrl: String? = null,
    val songs: List<Song> = emptyList(),
    val description: String? = null,
    val isCustom: Boolean = false
)
