/*
 * Plan summary nested in a payment order; all three fields are optional.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentOrderPlanSummary(
    val id: Any? = null,
    val title: String? = null,
    val duration_days: Int? = null
)
