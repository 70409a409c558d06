/*
 * Optional driveApiKey and driveFolderId strings, both defaulting to null.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CatalogSettings(
    val driveApiKey: String? = null,
    val driveFolderId: String? = null
)
