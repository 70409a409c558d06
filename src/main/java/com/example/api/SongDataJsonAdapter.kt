/*
 * Converts between a JSON object and SongData, reading and writing a fixed set of 30 keys.
 * fromJson matches each key against the shared options table and decodes its value with one of
 * four delegate adapters, each built once from the Moshi instance. It records in a bitmask which
 * of the last 18 keys were seen. That mask decides between the ordinary SongData constructor and a
 * reflected defaults constructor, which is cached in constructorRef. toJson writes every property
 * back under its key, in the same order as options.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Each JSON key is the exact SongData property name with no renaming, so a key and its property
 * must change together.
 */
@OptIn

class SongDataJsonAdapter(moshi: Moshi) : JsonAdapter<SongData>() {
    /**
     * Index i here is the value selectName returns for that key, and fromJson's when branches and
     * mask bits are numbered from it. For example, "drive_link" is index 14 and clears bit 14
     * (0x4000). Inserting or reordering a name shifts every later index, branch and bit together.
     * "drive_file_id" and "driveFileId" are separate entries that fill separate properties.
     */
    @OptIn()
    private val options: JsonReader.Options = JsonReader.Options.of(*arrayOf<kotlin.String>("id", "titulo", "artista", "album", "arquivo", "capa", "capa_url", "duracao", "duracao_segundos", "reproducoes", "genero_nome", "genero_itunes", "drive_file_id", "driveFileId", "drive_link", "stream_url", "url", "stream_normal", "stream_economia", "stream_hd", "qualidades", "alta_320k", "padrao_128k", "baixa_64k", "capa_economia", "data_lancamento", "preview_url", "lastfm_listeners", "lastfm_playcount", "lastfm_tags"))

    /**
     * Decodes id as whatever JSON type arrives: Moshi's built-in Object adapter returns a number
     * as Double, a string as String, and an object or array as Map or List. The third argument
     * only labels errors from the adapter lookup.
     */
    @OptIn()
    private val nullableAnyAdapter: JsonAdapter<kotlin.Any?> = moshi.adapter(
        kotlin.Any::class.java,
        emptySet(),
        "id"
    )

    /**
     * One adapter instance serves every String? property, not just titulo, and a JSON null yields
     * Kotlin null.
     */
    private val nullableStringAdapter: JsonAdapter<kotlin.String?> = moshi.adapter(
        kotlin.String::class.java,
        emptySet(),
        "titulo"
    )

    /**
     * javaObjectType requests boxed Integer so that null can be held. Moshi rejects a fractional
     * value such as 3.5 with a JsonDataException instead of truncating it.
     */
    private val nullableIntAdapter: JsonAdapter<kotlin.Int?> = moshi.adapter(
        kotlin.Int::class.javaObjectType,
        emptySet(),
        "duracao"
    )

    private val nullableMapOfStringStringAdapter: JsonAdapter<kotlin.collections.Map<kotlin.String, kotlin.String>?> =
        moshi.adapter(
            Types.newParameterizedType(kotlin.collections.Map::class.java, kotlin.String::class.java, kotlin.String::class.java),
            emptySet(),
            "qualidades"
        )

    @OptIn()
    @Volatile
    private var constructorRef: Constructor<com.example.api.SongData>? = null

    /**
     * Capacity 30 is exactly the length of "GeneratedJsonAdapter(SongData)": 21 + 8 + 1.
     */
    override fun toString(): kotlin.String = buildString(30) {
        append("GeneratedJsonAdapter(").append("SongData").append(')')
    }

    /**
     * Reads one object into local variables, then chooses a constructor. Properties 0 to 11 have
     * no mask bit, so a missing key and an explicit null both reach SongData as null. For
     * properties 12 to 29, only an absent key leaves its bit set.
     */
    @OptIn()
    override fun fromJson(reader: JsonReader): com.example.api.SongData {
        var id: kotlin.Any? = null
        var titulo: kotlin.String? = null
        var artista: kotlin.String? = null
        var album: kotlin.String? = null
        var arquivo: kotlin.String? = null
        var capa: kotlin.String? = null
        var capa_url: kotlin.String? = null
        var duracao: kotlin.Int? = null
        var duracao_segundos: kotlin.Int? = null
        var reproducoes: kotlin.Int? = null
        var genero_nome: kotlin.String? = null
        var genero_itunes: kotlin.String? = null
        var drive_file_id: kotlin.String? = null
        var driveFileId: kotlin.String? = null
        var drive_link: kotlin.String? = null
        var stream_url: kotlin.String? = null
        var url: kotlin.String? = null
        var stream_normal: kotlin.String? = null
        var stream_economia: kotlin.String? = null
        var stream_hd: kotlin.String? = null
        var qualidades: kotlin.collections.Map<kotlin.String, kotlin.String>? = null
        var alta_320k: kotlin.String? = null
        var padrao_128k: kotlin.String? = null
        var baixa_64k: kotlin.String? = null
        var capa_economia: kotlin.String? = null
        var data_lancamento: kotlin.String? = null
        var preview_url: kotlin.String? = null
        var lastfm_listeners: kotlin.Int? = null
        var lastfm_playcount: kotlin.Int? = null
        var lastfm_tags: kotlin.String? = null
        // -0x1 has all 32 bits set. Bit n is cleared only when key index n (12 to 29) is read, so
        // a set bit means that key was absent. Bits 0 to 11, 30 and 31 are never cleared.
        var mask0 = -0x1
        // Throws if the next token does not start an object, so a top-level array or null never
        // reaches the loop.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unrecognized key is dropped together with its whole value, nested objects
                    // and arrays included, so extra fields do not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key overwrites the earlier value, so the last occurrence wins for
                // every property.
                0 -> id = nullableAnyAdapter.fromJson(reader)
                1 -> titulo = nullableStringAdapter.fromJson(reader)
                2 -> artista = nullableStringAdapter.fromJson(reader)
                3 -> album = nullableStringAdapter.fromJson(reader)
                4 -> arquivo = nullableStringAdapter.fromJson(reader)
                5 -> capa = nullableStringAdapter.fromJson(reader)
                6 -> capa_url = nullableStringAdapter.fromJson(reader)
                7 -> duracao = nullableIntAdapter.fromJson(reader)
                8 -> duracao_segundos = nullableIntAdapter.fromJson(reader)
                9 -> reproducoes = nullableIntAdapter.fromJson(reader)
                10 -> genero_nome = nullableStringAdapter.fromJson(reader)
                11 -> genero_itunes = nullableStringAdapter.fromJson(reader)
                12 -> {
                    drive_file_id = nullableStringAdapter.fromJson(reader)
                    // 0x1000 is 1 shl 12, matching index 12, and each later branch clears the bit
                    // equal to its own index. The bit is cleared even when the value is JSON null,
                    // so an explicit null is kept rather than replaced by a default.
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    driveFileId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    drive_link = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    stream_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                16 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000.inv()
                }
                17 -> {
                    stream_normal = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000.inv()
                }
                18 -> {
                    stream_economia = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000.inv()
                }
                19 -> {
                    stream_hd = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80000.inv()
                }
                20 -> {
                    qualidades = nullableMapOfStringStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100000.inv()
                }
                21 -> {
                    alta_320k = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200000.inv()
                }
                22 -> {
                    padrao_128k = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400000.inv()
                }
                23 -> {
                    baixa_64k = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800000.inv()
                }
                24 -> {
                    capa_economia = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000000.inv()
                }
                25 -> {
                    data_lancamento = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000000.inv()
                }
                26 -> {
                    preview_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000000.inv()
                }
                27 -> {
                    lastfm_listeners = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000000.inv()
                }
                28 -> {
                    lastfm_playcount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000000.inv()
                }
                29 -> {
                    lastfm_tags = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000000.inv()
                }
                else -> Unit
            }
        }
        // Consumes the closing brace, leaving the reader positioned after this object for any
        // enclosing array or object.
        reader.endObject()
        // 0xC0000FFF is -1 with bits 12 to 29 cleared, meaning all 18 of those keys were present,
        // so the ordinary constructor is called directly. For example, if only drive_link is
        // missing, mask0 is 0xC0004FFF and the reflective path below runs.
        if (mask0 == 0xC0000FFF.toInt()) {
            return SongData(
                id = id,
                titulo = titulo,
                artista = artista,
                album = album,
                arquivo = arquivo,
                capa = capa,
                capa_url = capa_url,
                duracao = duracao,
                duracao_segundos = duracao_segundos,
                reproducoes = reproducoes,
                genero_nome = genero_nome,
                genero_itunes = genero_itunes,
                drive_file_id = drive_file_id,
                driveFileId = driveFileId,
                drive_link = drive_link,
                stream_url = stream_url,
                url = url,
                stream_normal = stream_normal,
                stream_economia = stream_economia,
                stream_hd = stream_hd,
                qualidades = qualidades,
                alta_320k = alta_320k,
                padrao_128k = padrao_128k,
                baixa_64k = baixa_64k,
                capa_economia = capa_economia,
            data_lancamento = data_lancamento,
                preview_url = preview_url,
                lastfm_listeners = lastfm_listeners,
                lastfm_playcount = lastfm_playcount,
                lastfm_tags = lastfm_tags,
            )
        } else {
            // Here at least one of keys 12 to 29 was absent, so Kotlin's synthetic defaults
            // constructor is used and each absent property gets its declared default instead of
            // null.
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // The types must list the 30 property types in declaration order, then a primitive
                // int for the mask, then the DefaultConstructorMarker. Any mismatch makes
                // getDeclaredConstructor throw NoSuchMethodException on first use.
                localConstructor = SongData::class.java.getDeclaredConstructor(*arrayOf(
                    kotlin.Any::class.java, kotlin.String::class.java, kotlin.String::class.java,
                    kotlin.String::class.java, kotlin.String::class.java, kotlin.String::class.java,
                    kotlin.String::class.java, kotlin.Int::class.javaObjectType, kotlin.Int::class.javaObjectType,
                    kotlin.Int::class.javaObjectType, kotlin.String::class.java, kotlin.String::class.java,
                    kotlin.String::class.java, kotlin.String::class.java, kotlin.String::class.java,
                    kotlin.String::class.java, kotlin.String::class.java, kotlin.String::class.java,
                    kotlin.String::class.java, kotlin.String::class.java, kotlin.collections.Map::class.java,
                    kotlin.String::class.java, kotlin.String::class.java, kotlin.String::class.java,
                    kotlin.String::class.java, kotlin.String::class.java, kotlin.String::class.java,
                    kotlin.Int::class.javaObjectType, kotlin.Int::class.javaObjectType, kotlin.String::class.java,
                    kotlin.Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )).also { constructorRef = it }
            }
            // Arguments mirror the parameter list above: the 30 values, then mask0, whose set bits
            // select defaults, then null for the marker slot. Values for absent properties are
            // passed but ignored because their bits are set.
            return localConstructor.newInstance(*arrayOf(id, titulo, artista,
                album, arquivo, capa, capa_url, duracao, duracao_segundos, reproducoes,
                genero_nome, genero_itunes, drive_file_id, driveFileId, drive_link,
                stream_url, url, stream_normal, stream_economia, stream_hd, qualidades,
                alta_320k, padrao_128k, baixa_64k, capa_economia, data_lancamento,
                preview_url, lastfm_listeners, lastfm_playcount, lastfm_tags, mask0, null
            ))
        }
    }

    /**
     * Writes all 30 keys in the order of options, whether or not they were present when the object
     * was read.
     */
    override fun toJson(writer: JsonWriter, value_: com.example.api.SongData?) {
        // Null property values are allowed, but the SongData itself must not be null here.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableAnyAdapter.toJson(writer, value_.id)
        writer.name("titulo")
        // A null property goes through writer.nullValue(), so whether its key appears in the
        // output depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.titulo)
        writer.name("artista")
        nullableStringAdapter.toJson(writer, value_.artista)
        writer.name("album")
        nullableStringAdapter.toJson(writer, value_.album)
        writer.name("arquivo")
        nullableStringAdapter.toJson(writer, value_.arquivo)
        writer.name("capa")
        nullableStringAdapter.toJson(writer, value_.capa)
        writer.name("capa_url")
        nullableStringAdapter.toJson(writer, value_.capa_url)
        writer.name("duracao")
        nullableIntAdapter.toJson(writer, value_.duracao)
        writer.name("duracao_segundos")
        nullableIntAdapter.toJson(writer, value_.duracao_segundos)
        writer.name("reproducoes")
        nullableIntAdapter.toJson(writer, value_.reproducoes)
        writer.name("genero_nome")
        nullableStringAdapter.toJson(writer, value_.genero_nome)
        writer.name("genero_itunes")
        nullableStringAdapter.toJson(writer, value_.genero_itunes)
        writer.name("drive_file_id")
        nullableStringAdapter.toJson(writer, value_.drive_file_id)
        writer.name("driveFileId")
        nullableStringAdapter.toJson(writer, value_.driveFileId)
        writer.name("drive_link")
        nullableStringAdapter.toJson(writer, value_.drive_link)
        writer.name("stream_url")
        nullableStringAdapter.toJson(writer, value_.stream_url)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("stream_normal")
        nullableStringAdapter.toJson(writer, value_.stream_normal)
        writer.name("stream_economia")
        nullableStringAdapter.toJson(writer, value_.stream_economia)
        writer.name("stream_hd")
        nullableStringAdapter.toJson(writer, value_.stream_hd)
        writer.name("qualidades")
        nullableMapOfStringStringAdapter.toJson(writer, value_.qualidades)
        writer.name("alta_320k")
        nullableStringAdapter.toJson(writer, value_.alta_320k)
        writer.name("padrao_128k")
        nullableStringAdapter.toJson(writer, value_.padrao_128k)
        writer.name("baixa_64k")
        nullableStringAdapter.toJson(writer, value_.baixa_64k)
        writer.name("capa_economia")
        nullableStringAdapter.toJson(writer, value_.capa_economia)
        writer.name("data_lancamento")
        nullableStringAdapter.toJson(writer, value_.data_lancamento)
        writer.name("preview_url")
        nullableStringAdapter.toJson(writer, value_.preview_url)
        writer.name("lastfm_listeners")
        nullableIntAdapter.toJson(writer, value_.lastfm_listeners)
        writer.name("lastfm_playcount")
        nullableIntAdapter.toJson(writer, value_.lastfm_playcount)
        writer.name("lastfm_tags")
        nullableStringAdapter.toJson(writer, value_.lastfm_tags)
        writer.endObject()
    }
}
