/*
 * Holds one song record decoded from JSON, with every field nullable; the later fields default to
 * null, so their keys may be missing.
 */
package com.example.api

import com.squareup.moshi.JsonClass

/**
 * Moshi generates this adapter at build time; because id is typed Any?, a numeric id decodes as a
 * Double and a text id as a String.
 */
@JsonClass(generateAdapter = true)
data class SongData(
    val id: Any?,
    val titulo: String?,
    val artista: String?,
    val album: String?,
    val arquivo: String?, // filename
    val capa: String?, // cover
    val capa_url: String?,
    val duracao: Int?,
    val duracao_segundos: Int?,
    val reproducoes: Int?,
    val genero_nome: String?,
    val genero_itunes: String?,
    
    val drive_file_id: String? = null,
    val driveFileId: String? = null,
    val drive_link: String? = null,
    val stream_url: String? = null,
    val url: String? = null,
    val stream_normal: String? = null,
    val stream_economia: String? = null,
    val stream_hd: String? = null,
    val qualidades: Map<String, String>? = null,
    val alta_320k: String? = null,
    val padrao_128k: String? = null,
    val baixa_64k: String? = null,
    val capa_economia: String? = null,
    val data_lancamento: String? = null,
    val preview_url: String? = null,
    val lastfm_listeners: Int? = null,
    val lastfm_playcount: Int? = null,
    val lastfm_tags: String? = null
)
