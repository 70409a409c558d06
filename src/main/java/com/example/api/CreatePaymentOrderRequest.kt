/*
 * Holds payment-order fields serialized to JSON by its generated adapter; plan_id is the only
 * required property, and payment_method defaults to "pix" when omitted.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreatePaymentOrderRequest(
    val plan_id: Any,
    val user_email: String? = null,
    val email: String? = null,
    val client_email: String? = null,
    val user_name: String? = null,
    val name: String? = null,
    val payment_method: String = "pix",
    val license_key: String? = null,
    val device_id: String? = null
)
