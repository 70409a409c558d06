/*
 * Top-level catalog reply: a success flag defaulting to false and optional data.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CatalogResponse(
    val success: Boolean = false,
    val data: CatalogData? = null
)
