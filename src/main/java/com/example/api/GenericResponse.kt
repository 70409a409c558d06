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
        // False whenever erro or error is filled; otherwise true on any single signal, a non-null id of any type
        // counts, and message text matches "sucesso" case-insensitively unless it says "sem sucesso".
        if (!erro.isNullOrBlank() || !error.isNullOrBlank()) return false
        return success == true || 
               sucesso == true || 
               status == "success" || 
               status == "ok" || 
               id != null ||
               reportsSuccess(message) ||
               reportsSuccess(mensagem)
    }

    private fun reportsSuccess(text: String?): Boolean =
        text != null && text.contains("sucesso", ignoreCase = true) &&
            !text.contains("sem sucesso", ignoreCase = true)
}
