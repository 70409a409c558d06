/*
 * Order-status record with seven properties that all default to null. id and amount are typed
 * Any?, so they accept any JSON value.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CheckOrderStatusData(
    val id: Any? = null,
    val order_id: String? = null,
    val mp_payment_id: String? = null,
    val status: String? = null,
    val amount: Any? = null,
    val user_email: String? = null,
    val paid_at: String? = null
)
