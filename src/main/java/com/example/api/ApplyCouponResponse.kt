/*
 * Coupon response body; every property has a default, so JSON may omit any of them.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApplyCouponResponse(
    val success: Boolean = false,
    val data: ApplyCouponResult? = null,
    val erro: String? = null,
    val message: String? = null,
)
