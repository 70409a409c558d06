/*
 * Holds three optional values, data_inicio, data_fim and dias, each defaulting to null.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActivateCouponResult(
    val data_inicio: String? = null,
    val data_fim: String? = null,
    val dias: Int? = null
)
