/*
 * Data class read from and written to JSON through Moshi. Every property is nullable and defaults
 * to null, so any subset of its keys decodes.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CheckStatusResponse(
    val success: Boolean? = null,
    val status: String? = null,
    val blocked: Boolean? = null,
    val expired: Boolean? = null,
    val nome: String? = null,
    val name: String? = null,
    val dias_restantes: Int? = null,
    val plano_vencido_em: String? = null,
    val error: String? = null,
    val message: String? = null
)
