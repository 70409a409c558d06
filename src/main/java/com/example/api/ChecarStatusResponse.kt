/*
 * Status-check response whose properties all have defaults, so missing JSON keys become false or
 * null.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChecarStatusResponse(
    val success: Boolean = false,
    val status: String? = null,
    val pago: Boolean = false,
    val message: String? = null
)
