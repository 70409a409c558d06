/*
 * Defines three audio quality tiers, each with a lookup key and display text: title, description,
 * badge, bitrate and recommended network. fromKey turns a loose, possibly null setting string into
 * one of these tiers.
 */
package com.example.models

enum class AudioQuality(
    val key: String,
    val title: String,
    val description: String,
    val badge: String,
    val bitrate: String,
    val recommendedFor: String
) {
    HIGH(
        key = "high",
        title = "Alta Fidelidade (HD)",
        description = "320 Kbps • Áudio sem perdas (Google Drive)",
        badge = "HQ",
        bitrate = "320 kbps",
        recommendedFor = "Wi-Fi / 5G Rápido"
    ),
    MEDIUM(
        key = "medium",
        title = "Padrão / Equilibrada",
        description = "128 Kbps • Servidor via cache inteligente",
        badge = "SQ",
        bitrate = "128 kbps",
        recommendedFor = "4G / Uso Diário"
    ),
    LOW(
        key = "low",
        title = "Economia de Dados",
        description = "64 Kbps • Reduz até 85% do consumo de dados",
        badge = "LQ",
        bitrate = "64 kbps",
        recommendedFor = "Redes Fracas / 2G / 3G"
    );

    companion object {
        fun fromKey(key: String?): AudioQuality {
            // The input is lowercased and trimmed before matching, so " HQ " or "320" gives HIGH.
            // Null, blank, "medium" or any unknown value falls back to MEDIUM, so the lookup never
            // fails.
            return when (key?.lowercase()?.trim()) {
                "high", "alta", "alta_320k", "320k", "320", "hq", "hd" -> HIGH
                "low", "baixa", "baixa_64k", "64k", "64", "lq", "economia" -> LOW
                else -> MEDIUM
            }
        }
    }
}
