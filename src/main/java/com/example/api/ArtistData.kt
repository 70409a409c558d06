/*
 * Holds one artist's name, read through ArtistDataJsonAdapter.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ArtistData(
    val nome: String
)
