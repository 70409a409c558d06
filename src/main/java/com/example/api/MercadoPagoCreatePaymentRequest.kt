/*
 * Request body for creating a payment: plan_id is required, and payment_method defaults to "pix".
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MercadoPagoCreatePaymentRequest(
    val plan_id: String,
    val client_id: Any? = null,
    val client_email: String? = null,
    val client_name: String? = null,
    val client_mac: String? = null,
    val payment_method: String = "pix"
)
