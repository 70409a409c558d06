/*
 * Holds a required email and amount plus four optional strings that default to null, and is mapped
 * to JSON through Moshi.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PixCreateRequest(
    val email: String,
    val valor: Double,
    val plano_nome: String? = null,
    val plano_id: String? = null,
    val cliente_nome: String? = null,
    val cliente_id: String? = null
)
