/*
 * Request body built for Moshi, where plano_id, valor, device_id and codigo are required and both
 * email fields are optional.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GerarPixRequest(
    val plano_id: String,
    val valor: String,
    val email: String? = null,
    val user_email: String? = null,
    val device_id: String,
    val codigo: String
)
