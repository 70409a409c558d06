package com.example.api

import com.squareup.moshi.JsonClass

/**
 * Item de música do catálogo.
 * Todos os campos são opcionais e valem null quando ausentes no JSON.
 */
@JsonClass(generateAdapter = true)
data class CatalogSongItem(
    val id: String? = null,
    val title: String? = null,
    val artistId: String? = null,
    val genreId: String? = null,
    val duration: String? = null,
    val releaseYear: Int? = null,
    val driveFileId: String? = null,
    val coverUrl: String? = null,
    val artistObjBio: String? = null,
    val artistBio: String? = null,
    val lyrics: String? = null
)
