/*
 * Optional playback-registration flags and bonus details, where bonus_aplicado defaults to false
 * and the rest to null.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatsPlaybackData(
    val registrado: Boolean? = null,
    val bonus_aplicado: Boolean? = false,
    val bonus_detalhes: BonusDetalhes? = null
)
