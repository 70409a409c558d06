/*
 * Holds a user record that Moshi decodes from JSON, where one value may arrive under any of
 * several keys, such as nome or name. Every field is nullable with a default, so a missing key
 * decodes to null, or to false for the two trial flags.
 */
package com.example.api

import com.squareup.moshi.JsonClass

/**
 * The generated adapter matches JSON keys to the property names exactly as written. Because id is
 * typed Any?, it keeps whatever JSON type the server sends.
 */
@JsonClass(generateAdapter = true)
data class UserData(
    val id: Any? = null,
    val id_str: String? = null,
    
    val nome: String? = null,
    val name: String? = null,
    
    val email: String? = null,
    val user_email: String? = null,
    
    val senha: String? = null,
    val password: String? = null,
    
    val tipo: String? = null,
    
    val codigo: String? = null,
    val code: String? = null,
    val pin: String? = null,
    val codigo_pin: String? = null,
    
    val status: String? = null,
    val active: Boolean? = null,
    
    val acesso_gratis: Boolean? = false,
    val is_trial: Boolean? = false,
    
    val data_inicio_gratis: String? = null,
    val data_fim_gratis: String? = null,
    val valid_until: String? = null,
    val validUntil: String? = null,
    
    val dias_restantes: Int? = null,
    val days_remaining: Int? = null,
    
    val limite_conexoes: Int? = null,
    val conexoes_atuais: Int? = null
)
