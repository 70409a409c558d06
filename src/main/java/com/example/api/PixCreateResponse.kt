/*
 * Carries a PIX creation reply: a required success flag plus an optional copy-paste code, QR
 * image, order id and message.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PixCreateResponse(
    val success: Boolean,
    val pix_copia_cola: String? = null,
    val qr_code_base64: String? = null,
    val order_id: String? = null,
    val message: String? = null
)
