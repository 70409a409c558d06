/*
 * Moshi-mapped result of a payment order call; every property has a default for keys absent from
 * the JSON.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreatePaymentOrderResponse(
    val success: Boolean = false,
    val data: PaymentOrderData? = null,
    val message: String? = null,
    val erro: String? = null
)
