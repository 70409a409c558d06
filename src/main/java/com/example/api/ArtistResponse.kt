/*
 * Wraps a success flag and an optional list of ArtistData entries.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ArtistResponse(
    val success: Boolean,
    val data: List<ArtistData>?
)
