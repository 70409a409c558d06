/*
 * Holds a coupon validation result. Every property has a default, so any of them may be omitted at
 * construction; discount_value is untyped.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CouponValidateResponse(
    val success: Boolean = false,
    val valid: Boolean = false,
    val coupon: CouponData? = null,
    val is_free_days: Boolean? = null,
    val days_added: Int? = null,
    val discount_value: Any? = null,
    val discount_type: String? = null,
    val message: String? = null,
    val erro: String? = null
)
