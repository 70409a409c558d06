/*
 * Moshi-serialised payload where codigo is the only required string; the other nine properties are
 * nullable strings that default to null.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActivateCouponRequest(
    val codigo: String,
    val code: String? = null,
    val email: String? = null,
    val user_email: String? = null,
    val user_code: String? = null,
    val device_id: String? = null,
    val deviceId: String? = null,
    val mac: String? = null,
    val dispositivo: String? = null,
    val modelo: String? = null
)
