/*
 * Item whose id, nome, status, dias and data are optional and null when absent.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IndicacaoItem(
    val id: Int? = null,
    val nome: String? = null,
    val status: String? = null,
    val dias: Int? = null,
    val data: String? = null
)
