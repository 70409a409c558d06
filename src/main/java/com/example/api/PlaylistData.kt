package com.example.api

import com.squareup.moshi.JsonClass

/**
 * Modelo da playlist — todos os campos têm default null,
 * então campos ausentes na resposta não quebram o parse.
 */
@JsonClass(generateAdapter = true)
data class PlaylistData(
    val id: Any?            = null,
    val nome: Any?          = null,
    val name: Any?          = null,
    val title: Any?         = null,
    val capa: Any?          = null,
    val cover: Any?         = null,
    val coverUrl: Any?      = null,
    val image: Any?         = null,
    val total_musicas: Any? = null,
    val total_songs: Any?   = null,
    val musicas: List<Map<String, Any?>>? = null,
    val songs: List<Map<String, Any?>>?   = null
)
