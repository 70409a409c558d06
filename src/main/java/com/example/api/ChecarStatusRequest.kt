/*
 * Holds a required payment_id and an optional codigo that defaults to null.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChecarStatusRequest(
    val payment_id: String,
    val codigo: String? = null
)
