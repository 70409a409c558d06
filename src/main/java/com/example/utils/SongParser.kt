/*
 * Turns a JSON song feed into Song objects in two stages. parseSongsFromInputStream reads the
 * whole stream and flattens each song object into nested plain Kotlin maps and lists.
 * parseSongData then maps one such map onto a Song, trying several alternative key spellings for
 * each field in a fixed priority order. JSON nulls become Kotlin null during flattening, and
 * cleanVal also treats blank, "null" and "undefined" text as absent, so every fallback chain skips
 * them. Parse failures are swallowed, so callers get a partial or empty list rather than an
 * exception.
 */
package com.example.utils

import com.example.models.Song
import java.io.InputStream
import org.json.JSONArray
import org.json.JSONObject

object SongParser {
    /**
     * Accepts either a bare JSON array or an object wrapping the array. Any other leading
     * character, including empty input, yields an empty list, and array elements that are not
     * objects are skipped.
     */
    fun parseSongsFromInputStream(inputStream: InputStream): List<Map<String, Any?>> {
        val list = mutableListOf<Map<String, Any?>>()
        try {
            // use closes the reader, and with it the stream, once the whole text is read.
            val rawStr = inputStream.bufferedReader().use { it.readText() }
            val trimmed = rawStr.trim()
            if (trimmed.startsWith("[")) {
                val arr = JSONArray(trimmed)
                for (i in 0 until arr.length()) {
                    val obj = arr.optJSONObject(i)
                    if (obj != null) list.add(jsonObjectToMap(obj))
                }
            } else if (trimmed.startsWith("{")) {
                // optJSONArray returns null for a missing key or a non-array value, so for example
                // {"data": "x", "songs": [...]} takes its list from "songs".
                val root = JSONObject(trimmed)
                // Object root: take the song list from the first known array key
                val dataArr = root.optJSONArray("data") 
                    ?: root.optJSONArray("songs") 
                    ?: root.optJSONArray("musicas") 
                    ?: root.optJSONArray("tracks")
                    ?: root.optJSONArray("items")
                
                if (dataArr != null) {
                    for (i in 0 until dataArr.length()) {
                        val obj = dataArr.optJSONObject(i)
                        if (obj != null) list.add(jsonObjectToMap(obj))
                    }
                }
            }
        } catch (e: Exception) {
            // Malformed JSON lands here, and any items added before the failure are still
            // returned.
            e.printStackTrace()
        }
        return list
    }

    /**
     * Deep-converts the object so callers see only maps, lists, primitives and null, never
     * org.json types; nested arrays go through jsonArrayToList, which recurses back here for
     * nested objects.
     */
    private fun jsonObjectToMap(jsonObj: JSONObject): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        val keys = jsonObj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = jsonObj.opt(key)
            map[key] = when (value) {
                is JSONObject -> jsonObjectToMap(value)
                is JSONArray -> jsonArrayToList(value)
                // The JSONObject.NULL sentinel becomes a real null, so the cleanVal calls and as?
                // casts further down see the value as absent.
                JSONObject.NULL -> null
                else -> value
            }
        }
        return map
    }

    /**
     * Mirrors jsonObjectToMap for arrays and keeps index order.
     */
    private fun jsonArrayToList(jsonArr: JSONArray): List<Any?> {
        val list = mutableListOf<Any?>()
        for (i in 0 until jsonArr.length()) {
            val value = jsonArr.opt(i)
            list.add(
                when (value) {
                    is JSONObject -> jsonObjectToMap(value)
                    is JSONArray -> jsonArrayToList(value)
                    JSONObject.NULL -> null
                    else -> value
                }
            )
        }
        return list
    }

    /**
     * Normalizes a field to trimmed text or null. Non-strings use their toString form, so 42
     * becomes "42", while "  NULL " becomes null. Returning null is what lets each ?: chain fall
     * through to the next key.
     */
    private fun cleanVal(v: Any?): String? {
        if (v == null || v == JSONObject.NULL) return null
        val s = v.toString().trim()
        if (s.isEmpty() || s.equals("null", ignoreCase = true) || s.equals("undefined", ignoreCase = true)) {
            return null
        }
        return s
    }

    /**
     * Each field takes the first key in its chain whose cleaned value is non-null. id falls back
     * to "", and title, artist and genre fall back to "Desconhecido". The baseUrl default is
     * computed on each call that omits it.
     */
    fun parseSongData(data: Map<String, Any?>, baseUrl: String = com.example.api.ServerEndpoints.computeBaseUrl() + "uploads/"): Song {
        val id = cleanVal(data["id"]) ?: cleanVal(data["song_id"]) ?: ""
        val title = cleanVal(data["title"]) ?: cleanVal(data["titulo"]) ?: cleanVal(data["name"]) ?: "Desconhecido"
        val artist = cleanVal(data["artist"]) ?: cleanVal(data["artista"]) ?: "Desconhecido"
        
        val coverRaw = cleanVal(data["coverUrl"]) ?: cleanVal(data["cover_url"]) ?: cleanVal(data["capa_url"]) ?: cleanVal(data["cover"])
        val capa = cleanVal(data["capa"])
        val capaEconomia = cleanVal(data["capa_economia"])
        // The cover keys in coverRaw take precedence over "capa". The economy cover is resolved
        // only when capa_economia is present, and it is passed with the flag set to true.
        val resolvedCoverUrl = Song.resolveCoverUrl(coverRaw ?: capa, id, false, title, artist)
        val resolvedCoverEconomiaUrl = capaEconomia?.let { Song.resolveCoverUrl(it, id, true, title, artist) }
        
        val driveFileId = cleanVal(data["driveFileId"]) ?: cleanVal(data["drive_file_id"]) ?: cleanVal(data["driveId"])
        val driveLink = cleanVal(data["drive_link"]) ?: cleanVal(data["driveLink"])
        val streamUrl = cleanVal(data["stream_url"]) ?: cleanVal(data["streamUrl"]) ?: cleanVal(data["file_url"]) ?: cleanVal(data["audioUrl"]) ?: cleanVal(data["audio_url"])
        val urlField = cleanVal(data["url"])
        val streamNormal = cleanVal(data["stream_normal"]) ?: cleanVal(data["streamNormal"])
        val streamEconomia = cleanVal(data["stream_economia"]) ?: cleanVal(data["streamEconomia"])
        var streamHd = cleanVal(data["stream_hd"]) ?: cleanVal(data["streamHd"])
        var a320k = cleanVal(data["alta_320k"])
        var p128k = cleanVal(data["padrao_128k"])
        var b64k = cleanVal(data["baixa_64k"])
        val arquivo = cleanVal(data["arquivo"])

        // qualidades counts only if it is already a map, that is, a flattened JSON object. Entries
        // whose key or value cleans to null are dropped, so {"alta_320k": "", "baixa_64k": "x"}
        // gives {"baixa_64k": "x"}.
        var qualsMap: Map<String, String>? = null
        try {
            (data["qualidades"] as? Map<*, *>)?.let { map ->
                qualsMap = map.entries.mapNotNull {
                    val k = cleanVal(it.key)
                    val v = cleanVal(it.value)
                    if (k != null && v != null) k to v else null
                }.toMap()
            }
        } catch (_: Throwable) {}
        
        // The resolved URL serves only as a fallback, because the Song's audioUrl prefers the raw
        // streamUrl.
        val resolvedAudioUrl = Song.resolveAudioUrl(
            streamUrl = streamUrl,
            singularUrl = urlField,
            streamNormal = streamNormal,
            streamEconomia = streamEconomia,
            arquivo = arquivo,
            driveFileId = driveFileId,
            driveLink = driveLink,
            baseUrl = baseUrl
        )
        
        // Raw values are read here without cleanVal so that numeric types survive. ?: skips only
        // null, so the first key that is present wins even if its value is blank, and a blank
        // value then yields a null duration.
        val dur = data["duration"] ?: data["duracao"] ?: data["duracao_segundos"]
        // Duration may be a number of seconds or a "mm:ss" / "hh:mm:ss" string
        val logicalDuration = when (dur) {
            is Number -> dur.toInt()
            is String -> {
                val trimmedStr = dur.trim()
                if (trimmedStr.contains(":")) {
                    val parts = trimmedStr.split(":")
                    when (parts.size) {
                        2 -> (parts[0].toIntOrNull() ?: 0) * 60 + (parts[1].toIntOrNull() ?: 0)
                        3 -> (parts[0].toIntOrNull() ?: 0) * 3600 + (parts[1].toIntOrNull() ?: 0) * 60 + (parts[2].toIntOrNull() ?: 0)
                        else -> trimmedStr.toDoubleOrNull()?.toInt()
                    }
                } else {
                    // Fractional seconds are truncated, so "215.7" gives 215.
                    trimmedStr.toDoubleOrNull()?.toInt()
                }
            }
            else -> null
        }
        
        // A numeric value under either key beats the string forms. After that, "plays" text is
        // tried before "lastfm_playcount" text, so "1500.0" gives 1500.
        val logicalPlaycount = (data["plays"] as? Number)?.toInt()
            ?: (data["lastfm_playcount"] as? Number)?.toInt()
            ?: (data["plays"]?.toString()?.toDoubleOrNull()?.toInt())
            ?: (data["lastfm_playcount"]?.toString()?.toDoubleOrNull()?.toInt())
        
        val genre = cleanVal(data["genre"]) ?: cleanVal(data["genero_itunes"]) ?: cleanVal(data["genero_nome"]) ?: cleanVal(data["genero"]) ?: "Desconhecido"
        
        // Turn escaped "\n" sequences into real line breaks
        val lyricsStr = (cleanVal(data["letra"]) ?: cleanVal(data["lyrics"]) ?: cleanVal(data["lyric"]) ?: cleanVal(data["letra_musica"]))
            ?.replace("\\n", "\n")
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            
        // Bio keys inside artist_obj take precedence over the flat bio keys on the song map.
        val artistObj = data["artist_obj"] as? Map<String, Any?>
        val artistBio = cleanVal(artistObj?.get("bio"))
            ?: cleanVal(artistObj?.get("biografia"))
            ?: cleanVal(data["artist_bio"])
            ?: cleanVal(data["artistBio"])
            ?: cleanVal(data["artista_bio"])
            ?: cleanVal(data["artistaBio"])
            ?: cleanVal(data["bio"])
            ?: cleanVal(data["biografia"])

        // Each stream variant tries its dedicated field, then its bitrate field, then the
        // qualidades entry, then streamUrl, and finally resolvedAudioUrl. The three bitrate fields
        // never fall back to resolvedAudioUrl, so they can be null. The same bio value fills both
        // artistBio and artistaBio.
        return Song(
            id = id,
            title = title,
            artist = artist,
            album = cleanVal(data["album"]),
            coverUrl = resolvedCoverUrl,
            audioUrl = streamUrl ?: resolvedAudioUrl,
            genre = genre,
            durationSeconds = logicalDuration,
            releaseDate = cleanVal(data["releaseDate"]) ?: cleanVal(data["data_lancamento"]),
            previewUrl = cleanVal(data["preview_url"]) ?: cleanVal(data["previewUrl"]),
            lastfmListeners = (data["lastfm_listeners"] as? Number)?.toInt() ?: (data["lastfm_listeners"]?.toString()?.toDoubleOrNull()?.toInt()),
            lastfmPlaycount = logicalPlaycount,
            lastfmTags = cleanVal(data["lastfm_tags"]),
            streamNormal = streamNormal ?: streamUrl ?: resolvedAudioUrl,
            streamEconomia = streamEconomia ?: b64k ?: qualsMap?.get("baixa_64k") ?: streamUrl ?: resolvedAudioUrl,
            streamHd = streamHd ?: a320k ?: qualsMap?.get("alta_320k") ?: streamUrl ?: resolvedAudioUrl,
            alta320k = a320k ?: qualsMap?.get("alta_320k") ?: streamUrl,
            padrao128k = p128k ?: qualsMap?.get("padrao_128k") ?: streamNormal ?: streamUrl,
            baixa64k = b64k ?: qualsMap?.get("baixa_64k") ?: streamEconomia ?: streamUrl,
            qualidades = qualsMap,
            capaEconomia = resolvedCoverEconomiaUrl,
            driveFileId = driveFileId,
            artistBio = artistBio,
            artistaBio = artistBio,
            lyrics = lyricsStr
        )
    }
}
