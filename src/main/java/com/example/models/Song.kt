package com.example.models

import com.example.api.ServerEndpoints
import com.squareup.moshi.JsonClass
import java.net.URLEncoder

/** Cover shown where a list has no song cover at all: a plain grey square. */
const val DEFAULT_COVER_URL = "data:image/svg+xml;utf8,%3Csvg%20xmlns%3D%22http%3A%2F%2Fwww.w3.org%2F2000%2Fsvg%22%20width%3D%22300%22%20height%3D%22300%22%3E%3Crect%20width%3D%22300%22%20height%3D%22300%22%20fill%3D%22%23282828%22%2F%3E%3C%2Fsvg%3E"

/**
 * A catalog song. The constructor matches SongJsonAdapter field for field; durationSeconds is in
 * seconds, the stream fields hold the URLs of each quality and qualidades the same by quality key.
 */
@JsonClass(generateAdapter = true)
data class Song(
    val id: String,
    val title: String,
    val artist: String,
    val album: String? = null,
    val coverUrl: String? = null,
    val audioUrl: String? = null,
    val genre: String? = null,
    val durationSeconds: Int? = null,
    val releaseDate: String? = null,
    val previewUrl: String? = null,
    val lastfmListeners: Int? = null,
    val lastfmPlaycount: Int? = null,
    val lastfmTags: String? = null,
    val streamNormal: String? = null,
    val streamEconomia: String? = null,
    val streamHd: String? = null,
    val alta320k: String? = null,
    val padrao128k: String? = null,
    val baixa64k: String? = null,
    val qualidades: Map<String, String>? = null,
    val capaEconomia: String? = null,
    val driveFileId: String? = null,
    val artistBio: String? = null,
    val artistaBio: String? = null,
    val lyrics: String? = null
) {
    /** The quality id the song was last resolved with ("padrao_128k" when none); not serialized. */
    @Transient
    var selectedQualityId: String? = null

    val duration: Int get() = durationSeconds ?: 0

    val hasLyrics: Boolean get() = !lyrics.isNullOrBlank()

    /**
     * Every playable URL of the song, best first for the quality asked: the data saver takes the
     * 64k tier, then the tier of [quality], then the other tiers, the plain URL, the Drive file and
     * the preview. Blank and repeated URLs are left out.
     */
    fun getAudioUrlCandidates(isDataSaver: Boolean, quality: AudioQuality = AudioQuality.MEDIUM): List<String> {
        val low = listOf(baixa64k, qualidades?.get("baixa_64k"), streamEconomia)
        val medium = listOf(padrao128k, qualidades?.get("padrao_128k"), streamNormal)
        val high = listOf(alta320k, qualidades?.get("alta_320k"), streamHd)
        val tiers = when {
            isDataSaver || quality == AudioQuality.LOW -> low + medium + high
            quality == AudioQuality.HIGH -> high + medium + low
            else -> medium + high + low
        }
        val drive = driveFileId?.takeIf { it.isNotBlank() }?.let { driveStreamUrl(it) }
        return (tiers + listOf(audioUrl, drive, previewUrl))
            .mapNotNull { it?.trim()?.takeIf { url -> url.isNotEmpty() } }
            .distinct()
    }

    fun getEffectiveAudioUrl(isDataSaver: Boolean, quality: AudioQuality = AudioQuality.MEDIUM): String? =
        getAudioUrlCandidates(isDataSaver, quality).firstOrNull()

    /** The economy cover under the data saver when there is one, else the normal cover. */
    fun getEffectiveCoverUrl(isDataSaver: Boolean): String? {
        val normal = coverUrl?.takeIf { it.isNotBlank() }
        val economy = capaEconomia?.takeIf { it.isNotBlank() }
        return if (isDataSaver) economy ?: normal else normal ?: economy
    }

    companion object {
        @Volatile
        private var globalDriveApiKey: String? = null

        @Volatile
        var memoryCatalog: Map<String, Song> = emptyMap()
            private set

        fun setGlobalDriveApiKey(key: String) {
            globalDriveApiKey = key.trim().takeIf { it.isNotEmpty() }
        }

        /** Keeps the catalog in memory by song id. */
        fun initializeMemoryCatalog(songs: List<Song>) {
            memoryCatalog = songs.associateBy { it.id }
        }

        private fun absolute(url: String, baseUrl: String): String = when {
            url.startsWith("http://") || url.startsWith("https://") || url.startsWith("data:") ||
                url.startsWith("file:") || url.startsWith("content:") -> url
            url.startsWith("//") -> "https:$url"
            else -> "${baseUrl.trimEnd('/')}/${url.trimStart('/')}"
        }

        /** A Drive file is streamed through the server's stream.php. */
        private fun driveStreamUrl(fileId: String): String {
            val key = globalDriveApiKey?.let { "&key=" + URLEncoder.encode(it, "UTF-8") }.orEmpty()
            return "${ServerEndpoints.computeBaseUrl()}api/stream.php?id=" + URLEncoder.encode(fileId, "UTF-8") + key
        }

        /**
         * The cover as an absolute URL (relative paths are on the server), or a generated cover
         * when there is none.
         */
        fun resolveCoverUrl(rawUrl: String?, songId: String, isEconomy: Boolean, title: String, artist: String): String {
            val raw = rawUrl?.trim()
            if (raw.isNullOrEmpty() || raw.equals("null", ignoreCase = true)) {
                return generateSvgFallbackCover(title, artist, songId + if (isEconomy) "_eco" else "")
            }
            return absolute(raw, ServerEndpoints.computeBaseUrl())
        }

        /**
         * The song's audio URL from the server's many field names: a direct stream first, then the
         * normal and economy tiers, the file on the server's uploads, the Drive link and file id.
         */
        fun resolveAudioUrl(
            driveFileId: String?,
            driveLink: String?,
            streamUrl: String?,
            singularUrl: String?,
            streamNormal: String?,
            streamEconomia: String?,
            arquivo: String?,
            baseUrl: String
        ): String? {
            listOf(streamUrl, singularUrl, streamNormal, streamEconomia).firstOrNull { !it.isNullOrBlank() }
                ?.let { return absolute(it.trim(), baseUrl) }
            if (!arquivo.isNullOrBlank()) return absolute(arquivo.trim(), baseUrl)
            if (!driveLink.isNullOrBlank()) {
                val id = Regex("(?:/d/|id=)([A-Za-z0-9_-]+)").find(driveLink)?.groupValues?.get(1)
                return if (id != null) driveStreamUrl(id) else driveLink.trim()
            }
            return driveFileId?.takeIf { it.isNotBlank() }?.let { driveStreamUrl(it.trim()) }
        }

        /** An SVG cover as a data: URI: a colour from the seed, the name's initials and the artist. */
        fun generateSvgFallbackCover(name: String, artist: String, seedId: String): String {
            val palette = listOf("#1DB954", "#E91E63", "#3F51B5", "#FF9800", "#009688", "#9C27B0", "#F44336", "#607D8B")
            val color = palette[Math.floorMod(seedId.hashCode(), palette.size)]
            val initials = name.split(" ").filter { it.isNotBlank() }.take(2)
                .joinToString("") { it.first().uppercase() }.ifEmpty { "♪" }
            fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            val svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"300\" height=\"300\">" +
                "<rect width=\"300\" height=\"300\" fill=\"$color\"/>" +
                "<text x=\"150\" y=\"165\" font-size=\"96\" text-anchor=\"middle\" fill=\"#FFFFFF\">${esc(initials)}</text>" +
                "<text x=\"150\" y=\"250\" font-size=\"22\" text-anchor=\"middle\" fill=\"#FFFFFF\">${esc(artist.take(24))}</text></svg>"
            return "data:image/svg+xml;utf8," + URLEncoder.encode(svg, "UTF-8").replace("+", "%20")
        }
    }
}
