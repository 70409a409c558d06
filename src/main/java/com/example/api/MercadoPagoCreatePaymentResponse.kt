/*
 * Holds the payment-creation reply; every field is optional and defaults to null when absent from
 * the JSON.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MercadoPagoCreatePaymentResponse(
    val success: Boolean? = null,
    val qr_code_base64: String? = null,
    val qr_code: String? = null,
    val init_point: String? = null,
    val order_id: String? = null,
    val message: String? = null
)
