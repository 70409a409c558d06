/*
 * Plan list reply: a required success flag plus an optional list of plans.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlanResponse(
    val success: Boolean,
    val data: List<PlanData>?
)
