/*
 * Request body describing one playback: mac and song_id are required, the rest are optional, and
 * concluida defaults to false.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlaybackRecordRequest(
    val mac: String,
    val device_id: String? = null,
    val codigo: String? = null,
    val code: String? = null,
    val song_id: String,
    val titulo: String? = null,
    val artista: String? = null,
    val duracao_segundos: Int? = null,
    val tempo_ouvido_segundos: Int? = null,
    val concluida: Boolean = false
)
