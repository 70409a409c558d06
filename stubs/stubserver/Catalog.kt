// Stand-in for the app's HTTP backend, for tests and the start command (not the real server).
package stubserver

import com.squareup.moshi.Moshi
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.text.Normalizer
import javax.imageio.ImageIO

/**
 * The catalog (stubs/data/catalog.json: generos, artistas, musicas, playlists, radios) and the
 * notices (stubs/data/notifications.json). Songs are served with their artist's name and bio, a
 * cover from api/cover.php and, as drive_file_id, the id api/stream.php streams them by; their
 * baixa_64k, padrao_128k and alta_320k are api/stream.php in each quality.
 */
private object Data {
    private val json = Moshi.Builder().build().adapter(Any::class.java)

    @Suppress("UNCHECKED_CAST")
    fun read(name: String): Map<String, Any?> = whole(json.fromJson(dataFile(name).readText())) as Map<String, Any?>

    /** Moshi reads every number as Double; whole ones go back to Long so ids stay "1", not "1.0". */
    private fun whole(v: Any?): Any? = when (v) {
        is Double -> if (v % 1.0 == 0.0) v.toLong() else v
        is Map<*, *> -> v.entries.associate { (k, x) -> "$k" to whole(x) }
        is List<*> -> v.map(::whole)
        else -> v
    }

    val catalog by lazy { read("catalog.json") }
    val genres by lazy { list(catalog, "generos").map { "$it" } }
    val artists by lazy { maps(catalog, "artistas") }
    val songs by lazy { maps(catalog, "musicas") }
    val notices by lazy { maps(read("notifications.json"), "data") }

    fun list(m: Map<String, Any?>, key: String) = m[key] as? List<*> ?: emptyList<Any?>()

    @Suppress("UNCHECKED_CAST")
    fun maps(m: Map<String, Any?>, key: String) = list(m, key).map { it as Map<String, Any?> }
}

internal fun catalogRoutes() =
    on("GET", "api/catalog.php", "api/catalog", handle = ::catalog) +
        on("GET", "api/db/songs", handle = { c -> Reply(200, mapOf("success" to true, "data" to filtered(c))) }) +
        on("GET", "api/songs", handle = { c -> Reply(200, filtered(c)) }) +
        on("GET", "api/playlists", handle = { c -> Reply(200, playlists(c)) }) +
        on("GET", "api/db/playlists", "api/db/playlists/index.php", handle = { c ->
            Reply(200, mapOf("success" to true, "data" to playlists(c)))
        }) +
        on("GET", "api/db/reprodutores_musicais", handle = ::radios) +
        on("GET POST", "api/artist.php", "api/artistas.php", handle = ::artistBio) +
        on("GET", "api/notifications", "api/notificacoes", "api/notificacoes.php", "api/db/notifications", handle = { c ->
            Reply(200, mapOf("success" to true, "data" to notices(c)))
        }) +
        on("GET", "api.php", handle = { c ->
            if (c.param("action") == "get_notificacoes") Reply(200, mapOf("success" to true, "data" to notices(c)))
            else fail(400, "ação desconhecida")
        }) +
        on("GET", "api/cover.php", handle = ::cover)

/** Lower case, no accents: how names and queries are compared. */
private fun norm(s: Any?) = Normalizer.normalize("$s", Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase().trim()

private fun artistOf(song: Map<String, Any?>) = Data.artists.firstOrNull { it["id"] == song["artista_id"] }

/** An absolute URL on this server, for the fields the app uses as they come (playlist, radio, artist images, streams in a quality). */
private fun absolute(c: Call, path: String) = "http://${c.host ?: "127.0.0.1"}/$path"

/** The catalog duration (duracao, seconds) of the song [id]; null when it is not in the catalog. */
internal fun durationOf(id: String) = (Data.songs.firstOrNull { "${it["id"]}" == id }?.get("duracao") as? Long)?.toInt()

/**
 * A song as the server sends it. The cover is relative (the app resolves it on its base URL); the
 * audio is api/stream.php?id=<drive_file_id>, which the app builds on its base URL whichever base
 * its parser was given (a relative "url" would land under uploads/ in FetchDataRunner), and, in
 * each quality, an absolute stream.php URL (the app uses those as they come).
 */
private fun song(c: Call, s: Map<String, Any?>): Map<String, Any?> {
    val artist = artistOf(s)
    val id = "${s["id"]}"
    return QUALITIES.keys.associateWith { absolute(c, "api/stream.php?id=$id&quality=$it") } + mapOf(
        "id" to id, "titulo" to s["titulo"], "artista" to artist?.get("nome"), "artist_id" to s["artista_id"],
        "album" to s["album"], "genero" to s["genero"], "genero_id" to Data.genres.indexOf("${s["genero"]}") + 1,
        "duracao" to s["duracao"], "data_lancamento" to s["ano"]?.toString(), "letra" to s["letra"],
        "capa" to "api/cover.php?id=$id", "drive_file_id" to id, "artist_bio" to artist?.get("bio")
    )
}

/**
 * The catalog's songs narrowed by the query: artist (name: artist, artista; id: artist_id),
 * genero/genre (name or id), search (title, artist or album); then offset and limit.
 */
private fun filtered(c: Call): List<Map<String, Any?>> {
    val name = c.param("artist", "artista")?.let(::norm)
    val artistId = c.param("artist_id")
    val genre = c.param("genero", "genre")?.let(::norm)
    val query = c.param("search")?.let(::norm)
    return Data.songs.map { song(c, it) }.filter { s ->
        (name == null || norm(s["artista"]) == name) &&
            (artistId == null || "${s["artist_id"]}" == artistId) &&
            (genre == null || norm(s["genero"]) == genre || "${s["genero_id"]}" == genre) &&
            (query == null || listOf("titulo", "artista", "album").any { norm(s[it]).contains(query) })
    }.drop(c.param("offset")?.toIntOrNull() ?: 0).take(c.param("limit")?.toIntOrNull() ?: Int.MAX_VALUE)
}

/** The catalog download and the artist filter: only for a signed-in account (token or access code). */
private fun catalog(c: Call): Reply {
    c.param("token")?.let(Accounts.byToken::get) ?: Accounts.find(c, "code") ?: return fail(401, "Token inválido ou ausente")
    val songs = filtered(c)
    return Reply(200, mapOf("success" to true, "total" to songs.size, "data" to mapOf("songs" to songs, "settings" to emptyMap<String, Any>())))
}

private fun playlists(c: Call) = Data.maps(Data.catalog, "playlists").map { p ->
    val songs = Data.list(p, "musicas").mapNotNull { id -> Data.songs.firstOrNull { it["id"] == id } }.map { song(c, it) }
    mapOf("id" to p["id"], "nome" to p["nome"], "capa" to absolute(c, "api/cover.php?id=playlist-${p["id"]}"),
        "total_musicas" to songs.size, "musicas" to songs)
}

private fun radios(c: Call) = Reply(200, mapOf("success" to true, "data" to Data.maps(Data.catalog, "radios").map {
    it + ("icone" to absolute(c, "api/cover.php?id=radio-${it["id"]}"))
}))

/** An artist's bio, looked up by id, else by name (artista, artist, nome, name); 404 when not in the catalog. */
private fun artistBio(c: Call): Reply {
    val id = c.param("id")
    val name = c.param("artista", "artist", "nome")?.let(::norm)
    val artist = Data.artists.firstOrNull { id != null && "${it["id"]}" == id }
        ?: Data.artists.firstOrNull { name != null && norm(it["nome"]) == name }
        ?: return Reply(404, mapOf("success" to false, "error" to "Artista não encontrado no catálogo"))
    val songs = Data.songs.filter { it["artista_id"] == artist["id"] }.map { song(c, it) }
    return Reply(200, mapOf(
        "success" to true, "cached" to true, "artista" to artist["nome"], "artista_catalogo" to artist["nome"],
        "total_no_catalogo" to songs.size, "biografia" to artist["bio"], "bio" to artist["bio"],
        "genero_principal" to artist["genero"], "genero" to artist["genero"], "ano_formacao" to artist["ano_formacao"],
        "origem" to artist["origem"], "sucessos" to songs.map { it["titulo"] }, "musicas" to songs,
        "foto_url" to absolute(c, "api/cover.php?id=artist-${artist["id"]}"), "fonte" to "catalogo"
    ))
}

/** The notices for everyone (target "all") and those addressed to the request's access code. */
private fun notices(c: Call): List<Map<String, Any?>> {
    val code = c.param("code", "pin", "codigo")
    return Data.notices.filter { it["target"] == null || it["target"] == "all" || it["target"] == code }
}

/** A 64×64 PNG of one colour, picked from the id (a song id, playlist-N, radio-N or artist-N). */
private fun cover(c: Call): Reply {
    val id = c.param("id") ?: return fail(400, "id ausente")
    val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
    val rgb = Color.HSBtoRGB(Math.floorMod(id.hashCode(), 360) / 360f, 0.6f, 0.8f)
    for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, rgb)
    val out = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }
    return Reply(200, out.toByteArray(), "image/png")
}
