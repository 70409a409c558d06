/*
 * Response envelope; every field is optional and defaults to null.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatsPlaybackResponse(
    val success: Boolean? = null,
    val status: String? = null,
    val data: StatsPlaybackData? = null
)
