/*
 * Request payload whose ten properties are all nullable and default to null, so any subset can be
 * built or parsed from JSON.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreatePixGoMusicRequest(
    val clientId: String? = null,
    val clientName: String? = null,
    val clientEmail: String? = null,
    val plan: String? = null,
    val amount: Double? = null,
    val plano_id: String? = null,
    val valor: String? = null,
    val email: String? = null,
    val device_id: String? = null,
    val codigo: String? = null
)
