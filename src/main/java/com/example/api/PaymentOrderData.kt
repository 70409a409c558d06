/*
 * Payment order record with ten nullable fields that default to null, so any subset may be
 * supplied; id and amount accept any JSON value type.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentOrderData(
    val id: Any? = null,
    val order_id: String? = null,
    val mp_payment_id: String? = null,
    val status: String? = null,
    val amount: Any? = null,
    val plan: PaymentOrderPlanSummary? = null,
    val qr_code: String? = null,
    val qr_code_base64: String? = null,
    val ticket_url: String? = null,
    val init_point: String? = null
)
