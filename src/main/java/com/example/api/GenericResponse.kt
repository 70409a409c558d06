package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GenericResponse(
    val success: Boolean? = null,
    val sucesso: Boolean? = null,
    val status: String? = null,
    val message: String? = null,
    val mensagem: String? = null,
    val id: Any? = null,
    val erro: String? = null,
    val error: String? = null,
    val active_screens: Int? = null,
    val max_screens: Int? = null,
    val active_broadcasts_count: Int? = null,
    val notifications: List<NotificationData>? = null,
    val avisos: List<NotificationData>? = null
) {
    /**
     * Verifica se a resposta indica um sucesso explícito ou implícito em campos de mensagem.
     */
    fun isStrictSuccess(): Boolean {
        // True on any single signal; erro and error are never consulted, a non-null id of any type
        // counts, and message text matches "sucesso" case-insensitively anywhere.
        return success == true || 
               sucesso == true || 
               status == "success" || 
               status == "ok" || 
               id != null ||
               message?.contains("sucesso", ignoreCase = true) == true ||
               mensagem?.contains("sucesso", ignoreCase = true) == true
    }
}
