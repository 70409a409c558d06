/*
 * Carries the single referral code sent for validation, serialized as codigo.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ValidateReferralRequest(
    val codigo: String
)
