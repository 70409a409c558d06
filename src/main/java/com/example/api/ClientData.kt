/*
 * Holds a client account record decoded from JSON by Moshi, with a null default on every property
 * so that any subset of keys parses. The same value appears under several key spellings, and
 * nothing here chooses between them, so readers must check each alternative.
 */
package com.example.api

import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter matches JSON keys to property names exactly, because no property
 * carries a rename annotation. Since id is typed Any?, a JSON number arrives as a Double and a
 * string arrives as a String.
 */
@JsonClass(generateAdapter = true)
data class ClientData(
    val id: Any? = null,
    val id_str: String? = null,
    val name: String? = null,
    val nome: String? = null,
    val email: String? = null,
    val user_email: String? = null,
    val senha: String? = null,
    val password: String? = null,
    val code: String? = null,
    val pin: String? = null,
    val codigo_pin: String? = null,
    val codigo: String? = null,

    // Plano
    val plan: String? = null,
    val plano: String? = null,
    val planType: String? = null,
    val plan_type: String? = null,

    // Status e limitações
    val status: String? = null,
    val maxDevices: Int? = null,
    val max_screens: Int? = null,
    val active_screens: Int? = null,
    val dias_restantes: Int? = null, // Dias restantes de acesso
    val days_remaining: Int? = null,
    val is_trial: Boolean? = null,   // Se a conta é um teste

    // Datas de validade
    val validUntil: String? = null,
    val valid_until: String? = null,
    val data_fim_gratis: String? = null
)
