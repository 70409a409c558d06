/*
 * Holds a referral validation reply. Every field defaults to null, so any subset of keys may be
 * absent.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ValidateReferralResponse(
    val success: Boolean? = null,
    val valido: Boolean? = null,
    val indicador_nome: String? = null,
    val indicador_codigo: String? = null,
    val erro: String? = null,
    val message: String? = null
)
