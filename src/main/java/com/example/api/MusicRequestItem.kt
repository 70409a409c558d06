/*
 * Models one music request from JSON that may use English or Portuguese key names for the same
 * attribute. Moshi fills whichever keys are present, and each display getter collapses a group of
 * aliases into one value by taking the first non-null field in a fixed order, with a fallback
 * where a screen needs text.
 */
package com.example.api

import com.squareup.moshi.JsonClass

/**
 * Moshi codegen builds the adapter, and every property defaults to null, so a key missing from the
 * JSON simply stays null. id is Any?, so a numeric or string id both parse.
 */
@JsonClass(generateAdapter = true)
data class MusicRequestItem(
    val id: Any? = null,
    val type: String? = null, // "song" or "album"
    val tipo: String? = null,
    
    val title: String? = null, // For song or album
    val musica: String? = null,
    val musica_titulo: String? = null,
    val musica_nome: String? = null,
    val songTitle: String? = null,
    val song_name: String? = null,
    val nome: String? = null,
    
    val artist: String? = null, // Performed by
    val artista: String? = null,
    val artista_nome: String? = null,
    val artist_name: String? = null,
    
    val genre: String? = null, // Style/Genre
    val genero: String? = null,
    
    val year: String? = null,
    val ano: String? = null,
    
    val notes: String? = null, // User notes/observation
    val observacao: String? = null,
    val observacoes: String? = null,
    val obs: String? = null,
    
    val customer: String? = null,
    val tableNum: String? = null,
    
    val status: String? = null,
    val situacao: String? = null,
    val estado: String? = null,
    
    val admin_notes: String? = null,
    val admin_response: String? = null,
    val resposta_admin: String? = null,
    val resposta: String? = null,
    val feedback: String? = null,
    val motivo: String? = null,
    
    val link: String? = null,
    
    val created_at: String? = null,
    val data_criacao: String? = null,
    val criado_em: String? = null,
    val data: String? = null,
    val updated_at: String? = null,
    val data_atualizacao: String? = null
) {
    // An empty string still counts as present, so musica_titulo = "" wins over a filled title and
    // yields "".
    fun getDisplayTitle(): String {
        return musica_titulo ?: title ?: musica ?: musica_nome ?: song_name ?: songTitle ?: nome ?: ""
    }
    
    fun getDisplayArtist(): String {
        return artista ?: artist ?: artista_nome ?: artist_name ?: ""
    }
    
    fun getDisplayType(): String {
        // tipo is read when the JSON omits type or sends it as null.
        val rawType = type ?: tipo ?: ""
        // The match ignores case and accepts the accent, so "ALBUM" gives "Álbum", while a null or
        // unknown value such as "single" gives "Música".
        return if (rawType.equals("album", ignoreCase = true) || rawType.equals("álbum", ignoreCase = true)) {
            "Álbum"
        } else {
            "Música"
        }
    }
    
    // Unlike title and artist, this returns null rather than "" when no notes key is set, and the
    // same holds for admin notes below.
    fun getDisplayNotes(): String? {
        return observacoes ?: observacao ?: notes ?: obs
    }
    
    fun getDisplayAdminNotes(): String? {
        return resposta_admin ?: admin_notes ?: admin_response ?: resposta ?: feedback ?: motivo
    }
    
    fun getDisplayStatus(): String {
        // Likewise, situacao and estado are reached when status is absent or null.
        return status ?: situacao ?: estado ?: "Pendente"
    }
    
    // Returns the raw date text without parsing it, or "" when no date key is present.
    fun getDisplayDate(): String {
        return criado_em ?: created_at ?: data_criacao ?: data ?: ""
    }
}
