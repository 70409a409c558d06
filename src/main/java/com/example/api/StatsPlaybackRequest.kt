/*
 * Request body with three required fields and two optional strings defaulting to null.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatsPlaybackRequest(
    val song_id: String,
    val duracao_segundos: Int,
    val tempo_ouvido_segundos: Int,
    val mac: String? = null,
    val code: String? = null
)
