/*
 * Response envelope: a required success flag plus optional, loosely typed song records.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SongResponse(
    val success: Boolean,
    val data: List<Map<String, Any?>>?
)
