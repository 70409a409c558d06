/*
 * Holds the JSON response of an artist biography request, including its success and error fields.
 * Every property is nullable with a null default, so absent keys still parse. Some values can
 * arrive under alternative keys (biografia or bio, foto_url or foto, musicas, songs or tracks), so
 * readers must check each one.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ArtistBioResponse(
    val success: Boolean? = null,
    val cached: Boolean? = null,
    val artista: String? = null,
    val artista_catalogo: String? = null,
    val total_no_catalogo: Int? = null,

    // Biografia (pode vir como biografia ou bio)
    val biografia: String? = null,
    val bio: String? = null,

    // Metadados
    val genero_principal: String? = null,
    val genero: String? = null,
    val ano_formacao: String? = null,
    val sucessos: List<String>? = null,
    val musicas: List<Map<String, Any>>? = null,
    val songs: List<Map<String, Any>>? = null,
    val tracks: List<Map<String, Any>>? = null,
    val recomendadas: List<Map<String, Any>>? = null,

    // Dados extras
    val foto_url: String? = null,
    val foto: String? = null,
    val origem: String? = null,
    val artist_obj: Map<String, Any>? = null,
    val fans: Long? = null,
    val fonte: String? = null,

    // Error fields mapping
    val message: String? = null,
    val error: String? = null
)
