/*
 * Carries the body of a coupon redemption request as a Moshi data class whose every field is an
 * optional string.
 */
package com.example.api

import com.squareup.moshi.JsonClass

/**
 * Moshi generates this adapter at build time and uses each property name verbatim as the JSON key,
 * so several keys carry the same kind of value in different spellings; every field defaults to
 * null, so callers set only the keys they need.
 */
@JsonClass(generateAdapter = true)
data class CouponRedeemRequest(
    val code: String? = null,
    val codigo: String? = null,
    val email: String? = null,
    val user_email: String? = null,
    val client_email: String? = null,
    val name: String? = null,
    val nome: String? = null,
    val deviceId: String? = null,
    val device_id: String? = null,
    val mac: String? = null,
    val deviceModel: String? = null,
    val device_model: String? = null,
    val modelo: String? = null,
    val fabricante: String? = null,
    val versao_android: String? = null,
    val license_key: String? = null,
    val user_code: String? = null,
    val generated_user_code: String? = null,
    val new_client_code: String? = null,
    val dispositivo: String? = null
)
