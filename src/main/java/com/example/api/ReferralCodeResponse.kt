/*
 * Top-level reply holding an optional success flag, nested data and message.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReferralCodeResponse(
    val success: Boolean? = null,
    val data: ReferralData? = null,
    val message: String? = null
)
