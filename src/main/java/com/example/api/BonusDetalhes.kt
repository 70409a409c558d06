/*
 * Moshi-mapped data class of five nullable fields; missing dias_indicador and dias_indicado
 * default to 7 and 3.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BonusDetalhes(
    val ok: Boolean? = null,
    val indicador_id: Int? = null,
    val indicado_id: Int? = null,
    val dias_indicador: Int? = 7,
    val dias_indicado: Int? = 3
)
