/*
 * Holds a coupon list reply; every property has a default, so any key may be absent.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CouponListResponse(
    val success: Boolean = false,
    val count: Int? = null,
    val data: List<CouponData>? = null,
    val message: String? = null,
    val erro: String? = null
)
