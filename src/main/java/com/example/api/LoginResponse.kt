/*
 * Holds a login reply decoded by Moshi, with every field nullable and defaulting to null so that
 * keys missing from the JSON simply stay null. Several groups carry one meaning under alternative
 * keys in Portuguese or English, snake or camel case, and nothing here chooses between them.
 */
package com.example.api

import com.squareup.moshi.JsonClass

/**
 * Moshi's code generation builds the adapter, and because no property has a Json name annotation,
 * each property reads the JSON key spelled exactly like it, so renaming one silently stops it
 * being filled.
 */
@JsonClass(generateAdapter = true)
data class LoginResponse(
    val success: Boolean? = null,
    val status: String? = null,
    val status_code: String? = null,
    val auth: Boolean? = null,
    val logged: Boolean? = null,
    val message: String? = null,
    val mensagem: String? = null,
    val token: String? = null,

    // Controle de Trial
    val dias_restantes: Int? = null,
    val dias_expiracao: Int? = null,
    val data_fim_gratis: String? = null,
    val acesso_gratis: Boolean? = null,
    val is_trial: Boolean? = null,

    // Chaves de Senha/ID (variações de nome do backend)
    val senha: String? = null,
    val password: String? = null,
    val code: String? = null,
    val clientCode: String? = null,
    val pin: String? = null,
    val codigo: String? = null,
    val user_code: String? = null,
    val validUntil: String? = null,
    val valid_until: String? = null,
    
    // Objetos Aninhados
    val usuario: UserData? = null,
    val user: UserData? = null,
    val user_info: UserData? = null, // Variante de chave
    val user_data: UserData? = null, // Variante de chave adicional
    
    // Cliente
    val client: ClientData? = null,
    
    // Erros e Limites
    val erro: String? = null,
    val error: String? = null,
    val limite_conexoes: Int? = null,
    val conexoes_atuais: Int? = null,
    
    // Notificações
    val notifications: List<NotificationData>? = null,
    val avisos: List<NotificationData>? = null
)
