package com.example.utils

import com.example.models.Playlist
import com.example.models.Song

/**
 * Smart (user-made) playlists keep their rules as a formula in their description: clauses
 * separated by ";" or line breaks, each `key: value` (or `key = value`). Keys, in Portuguese or
 * English, any case:
 * - `genero`/`genre`, `artista`/`artist`, `album`, `titulo`/`title`: the field contains one of the
 *   values, listed with "," or "|" (case-insensitive);
 * - `duracao_min`/`min_duration`, `duracao_max`/`max_duration`: length bounds in seconds
 *   (inclusive; a song of unknown length passes);
 * - `ordem`/`sort`: `titulo`/`title`, `artista`/`artist`, `duracao`/`duration` (shortest first) or
 *   `inverso`/`reverse`;
 * - `limite`/`limit`: keep at most that many songs.
 * Other text in the description is not a rule and is ignored.
 */
object SmartPlaylistGenerator {

    private val clauseRegex = Regex("^\\s*([\\p{L}_]+)\\s*[:=]\\s*(.+?)\\s*$")

    /**
     * The songs of [songs] that satisfy the formula of [playlist], in formula order and within its
     * limit. With no formula, [songs] come back as they are.
     */
    fun applyFormulaRules(playlist: Playlist, songs: List<Song>): List<Song> {
        val rules = parseRules(playlist.description.orEmpty())
        if (rules.isEmpty()) return songs

        var result = songs.filter { song -> rules.all { (key, value) -> matches(song, key, value) } }

        rules.lastOrNull { it.first == "sort" }?.let { (_, value) ->
            result = when (value.lowercase()) {
                "titulo", "título", "title" -> result.sortedBy { it.title.lowercase() }
                "artista", "artist" -> result.sortedBy { it.artist.lowercase() }
                "duracao", "duração", "duration" -> result.sortedBy { it.durationSeconds ?: Int.MAX_VALUE }
                "inverso", "reverse" -> result.reversed()
                else -> result
            }
        }
        rules.lastOrNull { it.first == "limit" }?.second?.trim()?.toIntOrNull()?.let { limit ->
            if (limit >= 0) result = result.take(limit)
        }
        return result
    }

    /** The recognised clauses as (canonical key, value) pairs. */
    private fun parseRules(formula: String): List<Pair<String, String>> =
        formula.split(';', '\n').mapNotNull { clause ->
            val match = clauseRegex.find(clause) ?: return@mapNotNull null
            val key = canonicalKey(match.groupValues[1]) ?: return@mapNotNull null
            key to match.groupValues[2]
        }

    private fun canonicalKey(raw: String): String? = when (raw.lowercase()) {
        "genero", "gênero", "genre" -> "genre"
        "artista", "artist" -> "artist"
        "album", "álbum" -> "album"
        "titulo", "título", "title" -> "title"
        "duracao_min", "duração_min", "min_duration" -> "min_duration"
        "duracao_max", "duração_max", "max_duration" -> "max_duration"
        "ordem", "sort" -> "sort"
        "limite", "limit" -> "limit"
        else -> null
    }

    private fun matches(song: Song, key: String, value: String): Boolean {
        fun containsAny(field: String?): Boolean {
            val options = value.split(',', '|').map { it.trim() }.filter { it.isNotEmpty() }
            return field != null && options.any { field.contains(it, ignoreCase = true) }
        }
        return when (key) {
            "genre" -> containsAny(song.genre)
            "artist" -> containsAny(song.artist)
            "album" -> containsAny(song.album)
            "title" -> containsAny(song.title)
            "min_duration" -> {
                val bound = value.trim().toIntOrNull()
                bound == null || song.durationSeconds == null || song.durationSeconds >= bound
            }
            "max_duration" -> {
                val bound = value.trim().toIntOrNull()
                bound == null || song.durationSeconds == null || song.durationSeconds <= bound
            }
            else -> true // sort and limit are applied after filtering
        }
    }
}
