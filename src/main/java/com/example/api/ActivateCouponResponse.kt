/*
 * Moshi response model where every property has a default, so absent keys give false or null.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActivateCouponResponse(
    val success: Boolean = false,
    val message: String? = null,
    val erro: String? = null,
    val data: ActivateCouponResult? = null
)
