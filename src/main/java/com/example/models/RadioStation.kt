/*
 * Defines a station model and a helper that picks a gradient's start and end colors and an emoji
 * from genre text. The helper's fallback matches the constructor defaults for colorStartHex,
 * colorEndHex and iconEmoji.
 */
package com.example.models

/**
 * A station: either one the app builds from a catalog genre (songs filled), or one from the
 * server's station list, which also brings its location, live stream, Drive file, creation date
 * and site.
 */
data class RadioStation(
    val id: String,
    val genre: String,
    val name: String,
    val description: String,
    val coverUrl: String? = null,
    val songs: List<Song> = emptyList(),
    val songCount: Int = 0,
    val colorStartHex: Long = 0xFF1E1B4B,
    val colorEndHex: Long = 0xFF3B82F6,
    val iconEmoji: String = "📻",
    val location: String? = null,
    val streamUrl: String? = null,
    val simpleId: String? = null,
    val driveFileId: String? = null,
    val createdAt: String? = null,
    val siteUrl: String? = null
) {
    companion object {
        /**
         * The genre is lowercased with Kotlin's locale-independent lowercase(), then matched by
         * substring, so "Forró Universitário" hits "forr".
         */
        fun getPresetStyle(genre: String): Triple<Long, Long, String> {
            val g = genre.lowercase()
            // The first matching branch wins. "Pop Rock" gives the pop style rather than rock, and
            // "Trap Funk" gives funk because funk is checked before trap.
            return when {
                g.contains("sertanejo") -> Triple(0xFF78350F, 0xFFF59E0B, "🤠")
                g.contains("funk") -> Triple(0xFF831843, 0xFFEC4899, "🔥")
                g.contains("pop") -> Triple(0xFF701A75, 0xFFD946EF, "✨")
                g.contains("rock") || g.contains("metal") -> Triple(0xFF18181B, 0xFFEF4444, "🎸")
                g.contains("gospel") || g.contains("louvor") || g.contains("crist") -> Triple(0xFF14532D, 0xFF10B981, "🕊️")
                g.contains("eletr") || g.contains("dance") || g.contains("edm") -> Triple(0xFF0F172A, 0xFF06B6D4, "🎧")
                g.contains("pagode") || g.contains("samba") -> Triple(0xFF713F12, 0xFFEAB308, "🪕")
                g.contains("mpb") -> Triple(0xFF1E3A8A, 0xFF3B82F6, "🎶")
                g.contains("rap") || g.contains("trap") || g.contains("hip") -> Triple(0xFF312E81, 0xFF8B5CF6, "🎤")
                g.contains("forr") || g.contains("piseiro") -> Triple(0xFF881337, 0xFFFB7185, "🪗")
                g.contains("reggae") -> Triple(0xFF064E3B, 0xFF34D399, "🌴")
                g.contains("lofi") || g.contains("relax") || g.contains("chill") -> Triple(0xFF1E293B, 0xFF6366F1, "🌙")
                g.contains("foco") -> Triple(0xFF1E1B4B, 0xFF818CF8, "☕")
                g.contains("energia") -> Triple(0xFF7C2D12, 0xFFFB923C, "⚡")
                else -> Triple(0xFF1E1B4B, 0xFF3B82F6, "📻")
            }
        }
    }
}
