/*
 * Coupon list reply: success defaults to false, data and erro to null.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CouponResponse(
    val success: Boolean = false,
    val data: List<CouponData>? = null,
    val erro: String? = null
)
