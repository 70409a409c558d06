/*
 * Referral payload whose Int fields fall back to their declared defaults (0, 20 or 7) only when a
 * key is missing; an explicit JSON null stays null.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReferralData(
    val codigo: String? = null,
    val link_compartilhamento: String? = null,
    val total_indicacoes: Int? = 0,
    val confirmadas: Int? = 0,
    val pendentes: Int? = 0,
    val dias_ganhos: Int? = 0,
    val limite: Int? = 20,
    val restantes: Int? = 20,
    val dias_por_indicacao: Int? = 7,
    val indicacoes: List<IndicacaoItem>? = null
)
