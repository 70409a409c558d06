/*
 * Holds one JSON response about a Pix payment order; every property is nullable and defaults to
 * null, so any key may be missing from the input.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreatePixGoMusicResponse(
    val status: String? = null,
    val success: Boolean? = null,
    val orderId: String? = null,
    val pixCode: String? = null,
    val qrCodeImage: String? = null,
    val amount: Double? = null,
    val payment_id: String? = null,
    val preference_id: String? = null,
    val pix_copia_cola: String? = null,
    val pix_qr_code: String? = null,
    val checkout_url: String? = null,
    val message: String? = null,
    val erro: String? = null
)
