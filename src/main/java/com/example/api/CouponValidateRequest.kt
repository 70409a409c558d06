/*
 * Holds a coupon code under two optional keys, code and codigo, both defaulting to null.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CouponValidateRequest(
    val code: String? = null,
    val codigo: String? = null
)
