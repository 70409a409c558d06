/*
 * Data class read from and written to JSON through Moshi; success defaults to false and the other
 * properties to null.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CheckOrderStatusResponse(
    val success: Boolean = false,
    val data: CheckOrderStatusData? = null,
    val message: String? = null,
    val erro: String? = null
)
