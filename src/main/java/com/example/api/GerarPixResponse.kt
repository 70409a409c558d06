/*
 * Response with a success flag and optional strings; every property has a default, so the JSON may
 * omit any key.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GerarPixResponse(
    val success: Boolean = false,
    val payment_id: String? = null,
    val preference_id: String? = null,
    val pix_copia_cola: String? = null,
    val pix_qr_code: String? = null,
    val checkout_url: String? = null,
    val message: String? = null,
    val erro: String? = null
)
