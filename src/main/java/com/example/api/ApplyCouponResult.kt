/*
 * Coupon result payload; every property is nullable and defaults to null.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApplyCouponResult(
    val codigo: String? = null,
    val tipo: String? = null,
    val valor: Double? = null,
    val mensagem: String? = null,
)
