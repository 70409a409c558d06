package com.example.api

import com.squareup.moshi.JsonClass

// ── Requests ──────────────────────────────────────────────────────────────────

@JsonClass(generateAdapter = true)
data class MusicRequestCreate(
    // ── Identificação (vários aliases para o mesmo dado) ──────────────────────
    val user_id:       String? = null,
    val userId:        String? = null,
    val client_id:     String? = null,
    val clientId:      String? = null,
    val user_name:     String? = null,      // ← nome do cliente (snake_case)
    val userName:      String? = null,
    val client_name:   String? = null,
    val clientName:    String? = null,
    val name:          String? = null,
    val nome:          String? = null,
    val user_email:    String? = null,
    val userEmail:     String? = null,
    val client_email:  String? = null,
    val clientEmail:   String? = null,
    val email:         String? = null,
    val mail:          String? = null,
    val license_key:   String? = null,
    val licenseKey:    String? = null,
    val codigo:        String? = null,
    val code:          String? = null,
    val device_id:     String? = null,
    val deviceId:      String? = null,
    val mac:           String? = null,
    val songId:        String? = null,
    val songTitle:     String? = null,
    val customer:      String? = null,
    val tableNum:      String? = null,
    val amount:        Double? = null,

    // ── Campos de música ──────────────────────────────────────────────────────
    // Os aliases assumem por padrão o valor do campo principal
    val type:   String = "song",
    val tipo:   String = type,

    val title:  String,
    val musica: String = title,
    val musica_titulo: String = title,
    val musica_nome:   String? = title,
    val song_name:     String? = title,

    val artist:  String,
    val artista: String = artist,
    val artista_nome: String? = artist,
    val artist_name:  String? = artist,

    val genre:   String? = null,
    val genero:  String? = genre,

    val year:    String? = null,
    val ano:     String? = year,

    val notes:   String? = null,
    val observacao:  String? = notes,
    val observacoes: String? = notes,
    val obs:         String? = notes,

    // ── Aliases do cliente ────────────────────────────────────────────────────
    val cliente_nome:    String? = user_name,
    val cliente_email:   String? = user_email,
    val cliente_codigo:  String? = license_key,
    val cliente_id:      String? = user_id,
)
