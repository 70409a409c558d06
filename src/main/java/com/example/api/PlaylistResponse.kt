package com.example.api

import com.squareup.moshi.JsonClass

/**
 * Modelo da resposta da API de playlists.
 */
@JsonClass(generateAdapter = true)
data class PlaylistResponse(
    val success: Boolean?          = true,
    val status: String?            = null,
    val data: List<PlaylistData>?  = null
)
