/*
 * Describes the JSON body of an online-status ping, built by Moshi's generated adapter. Every
 * field is nullable and defaults to null, except status and status_app, which default to online;
 * Moshi leaves out null fields when writing unless nulls are set to be serialized.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PingOnlineRequest(
    val mac: String? = null,
    val mac_address: String? = null,
    val device_mac: String? = null,
    val device_id: String? = null,
    val deviceId: String? = null,
    val did: String? = null,
    val android_id: String? = null,
    val androidId: String? = null,
    val versao_app: String? = null,
    val version: String? = null,
    val codigo: String? = null,
    val code: String? = null,
    val pin: String? = null,
    val codigo_pin: String? = null,
    val email: String? = null,
    val user_email: String? = null,
    val client_email: String? = null,
    val nome: String? = null,
    val name: String? = null,
    val user_name: String? = null,
    val client_name: String? = null,
    val status: String? = "online",
    val status_app: String? = "online",
    val musica_atual: String? = null,
    val song_id: String? = null,
    val song_title: String? = null,
    val model: String? = null,
    val fabricante: String? = null,
    val versao_android: String? = null
)
