/*
 * Holds the catalog payload: an optional song list and optional settings.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CatalogData(
    val songs: List<CatalogSongItem>? = null,
    val settings: CatalogSettings? = null
)
