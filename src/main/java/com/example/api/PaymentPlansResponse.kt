/*
 * Response wrapper in which every property has a default, so any key may be missing from the JSON.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentPlansResponse(
    val success: Boolean = false,
    val data: List<PaymentPlanItem>? = null,
    val message: String? = null,
    val erro: String? = null
)
