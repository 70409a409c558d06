/*
 * Holds the parsed JSON reply to an automatic registration: token, client code, access validity
 * and days left, user identity, plan flags and error text. Every field is nullable and defaults to
 * null, so missing keys parse without failing. Several keys carry the same kind of value, so a
 * reader must check each alternative.
 */
package com.example.api

import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter matches each property name to a JSON key as written, so renaming a
 * snake_case or Portuguese field stops that key from being read.
 */
@JsonClass(generateAdapter = true)
data class AutoRegisterResponse(
    val success: Boolean? = null,
    val status: String? = null,
    
    val token: String? = null,
    
    // Chaves possíveis para o código do cliente
    val clientCode: String? = null,
    val user_code: String? = null,
    val codigo: String? = null,
    val code: String? = null,
    val pin: String? = null,
    val codigo_pin: String? = null,
    
    // Objetos aninhados possíveis
    val client: ClientData? = null,
    val usuario: UserData? = null,
    val user: UserData? = null,

    // Validade e dias restantes do acesso
    val validUntil: String? = null,
    val valid_until: String? = null,
    val data_fim_gratis: String? = null,
    val freeDays: Int? = null,
    val dias_restantes: Int? = null,
    val days_remaining: Int? = null,
    val dias: Int? = null,

    val user_name: String? = null,
    val nome: String? = null,
    val name: String? = null,
    val user_email: String? = null,
    val email: String? = null,
    val acesso_gratis: Boolean? = null,
    val is_trial: Boolean? = null,
    val is_premium: Boolean? = null,
    val plan_type: String? = null,
    val indicacao_registrada: Boolean? = null,
    
    // Mensagens de erro do backend
    val message: String? = null,
    val mensagem: String? = null,
    val erro: String? = null,
    val error: String? = null
)
