/*
 * Holds the fields of an automatic registration request, all optional, for Moshi to turn into and
 * out of JSON.
 */
package com.example.api

import com.squareup.moshi.JsonClass

/**
 * Moshi generates this class's adapter at build time; when not set, plan_type defaults to "trial"
 * and is_trial to true.
 */
@JsonClass(generateAdapter = true)
data class AutoRegisterRequest(
    val nome: String? = null,
    val email: String? = null,
    val senha: String? = null,
    val device_id: String? = null,
    val deviceId: String? = null,
    val mac: String? = null,
    val android_id: String? = null,
    val device_model: String? = null,
    val plan_type: String? = "trial",
    val is_trial: Boolean? = true,
    val codigo_indicacao: String? = null
)
