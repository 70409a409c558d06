/*
 * Holds six optional login fields, each defaulting to null, and is converted to and from JSON by
 * Moshi.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginRequest(
    val email: String? = null,
    val senha: String? = null,
    val password: String? = null,
    val code: String? = null,
    val codigo: String? = null,
    val pin: String? = null
)
