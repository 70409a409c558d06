/*
 * Converts between JSON objects and ArtistBioResponse with Moshi, where every one of the 23 values
 * may be null. fromJson matches each key against the options list and decodes it with the adapter
 * for its type. It also clears that key's bit in a mask and skips keys it does not know. When
 * every key was seen it calls the primary constructor. Otherwise it passes the mask to the
 * defaults constructor, looked up by reflection and cached, so absent keys take the class's
 * defaults. toJson writes all 23 names in list order through the same adapters.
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
 * Built once from a Moshi instance; the sub-adapters resolved in the initialisers below are reused
 * by every fromJson and toJson call.
 */
class ArtistBioResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ArtistBioResponse>() {
  /**
   * selectName returns the position of a key in this list, so the order here must match the when
   * branches 0 to 22 in fromJson and the bit each branch clears; inserting a name shifts every
   * later index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "cached",
      "artista", "artista_catalogo", "total_no_catalogo", "biografia", "bio",
      "genero_principal", "genero", "ano_formacao", "sucessos", "musicas", "songs",
      "tracks", "recomendadas", "foto_url", "foto", "origem", "artist_obj", "fans", "fonte",
      "message", "error")

  /**
   * Boxed Boolean so a JSON null decodes to null instead of failing; the same adapter serves both
   * success and cached.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

  /**
   * Shared by all thirteen String properties, not only artista.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "artista")

  /**
   * The number for total_no_catalogo must fit an Int; fans uses the Long adapter below instead.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "total_no_catalogo")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "sucessos")

  /**
   * Used for musicas, songs, tracks and recomendadas; with Any as the value type, Moshi yields its
   * generic forms, such as Double for numbers and Map for nested objects.
   */
  private val nullableListOfMapOfStringNullableAnyAdapter: JsonAdapter<List<Map<String,
      Any?>>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)), emptySet(),
      "musicas")

  private val nullableMapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "artist_obj")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "fans")

  @Volatile
  private var constructorRef: Constructor<ArtistBioResponse>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ArtistBioResponse").append(')') }

  override fun fromJson(reader: JsonReader): ArtistBioResponse {
    var success: Boolean? = null
    var cached: Boolean? = null
    var artista: String? = null
    var artistaCatalogo: String? = null
    var totalNoCatalogo: Int? = null
    var biografia: String? = null
    var bio: String? = null
    var generoPrincipal: String? = null
    var genero: String? = null
    var anoFormacao: String? = null
    var sucessos: List<String>? = null
    var musicas: List<Map<String, Any?>>? = null
    var songs: List<Map<String, Any?>>? = null
    var tracks: List<Map<String, Any?>>? = null
    var recomendadas: List<Map<String, Any?>>? = null
    var fotoUrl: String? = null
    var foto: String? = null
    var origem: String? = null
    var artistObj: Map<String, Any?>? = null
    var fans: Long? = null
    var fonte: String? = null
    var message: String? = null
    var error: String? = null
    // Bit i stands for options index i; starting at -1 sets all 32 bits, and each key read clears
    // its bit, so a bit still set afterwards means that key never appeared. A key sent twice
    // overwrites the value and leaves its bit cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          cached = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          artista = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          artistaCatalogo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          totalNoCatalogo = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          biografia = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          bio = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          generoPrincipal = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
          genero = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000100.inv()
        }
        9 -> {
          anoFormacao = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000200.inv()
        }
        10 -> {
          sucessos = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000400.inv()
        }
        11 -> {
          musicas = nullableListOfMapOfStringNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000800.inv()
        }
        12 -> {
          songs = nullableListOfMapOfStringNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0x00001000.inv()
        }
        13 -> {
          tracks = nullableListOfMapOfStringNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0x00002000.inv()
        }
        14 -> {
          recomendadas = nullableListOfMapOfStringNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0x00004000.inv()
        }
        15 -> {
          fotoUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00008000.inv()
        }
        16 -> {
          foto = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00010000.inv()
        }
        17 -> {
          origem = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00020000.inv()
        }
        18 -> {
          artistObj = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0x00040000.inv()
        }
        19 -> {
          fans = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x00080000.inv()
        }
        20 -> {
          fonte = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00100000.inv()
        }
        21 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00200000.inv()
        }
        22 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00400000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including nested arrays or objects, so the loop
          // resumes at the next key.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace before returning, leaving the reader positioned after this object
    // for any enclosing adapter.
    reader.endObject()
    // 0xFF800000 is -1 with bits 0 to 22 cleared, so this holds only when all 23 keys appeared,
    // even with null values; the upper nine bits never change. Example: a body with just success
    // and artista leaves mask0 as 0xFFFFFFFA, so the else branch runs.
    if (mask0 == 0xFF800000.toInt()) {
      // Values are passed as read, so a key present with JSON null gives null here; the casts to
      // non-null element types only change the static type and inspect no element.
      return ArtistBioResponse(
        success = success,
        cached = cached,
        artista = artista,
        artista_catalogo = artistaCatalogo,
        total_no_catalogo = totalNoCatalogo,
        biografia = biografia,
        bio = bio,
        genero_principal = generoPrincipal,
        genero = genero,
        ano_formacao = anoFormacao,
        sucessos = sucessos,
        musicas = musicas as List<Map<String, Any>>?,
        songs = songs as List<Map<String, Any>>?,
        tracks = tracks as List<Map<String, Any>>?,
        recomendadas = recomendadas as List<Map<String, Any>>?,
        foto_url = fotoUrl,
        foto = foto,
        origem = origem,
        artist_obj = artistObj as Map<String, Any>?,
        fans = fans,
        fonte = fonte,
        message = message,
        error = error
      )
    } else {
      @Suppress("UNCHECKED_CAST") var localConstructor =
      constructorRef
      if (localConstructor == null) {
        // Parameters follow the property order, then an Int mask and the DefaultConstructorMarker
        // class; the lookup throws NoSuchMethodException if ArtistBioResponse's constructor no
        // longer matches this list.
        localConstructor = ArtistBioResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java, String::class.java, Int::class.javaObjectType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, List::class.java, List::class.java, List::class.java, List::class.java, List::class.java, String::class.java, String::class.java, String::class.java, Map::class.java, Long::class.javaObjectType, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      }
      // A set bit in the passed mask makes the constructor use that parameter's default and ignore
      // the argument, so absent keys get defaults while present ones, even null, keep the value
      // read; reflection failures surface as exceptions from newInstance.
      return localConstructor.newInstance(
        success,
        cached,
        artista,
        artistaCatalogo,
        totalNoCatalogo,
        biografia,
        bio,
        generoPrincipal,
        genero,
        anoFormacao,
        sucessos,
        musicas,
        songs,
        tracks,
        recomendadas,
        fotoUrl,
        foto,
        origem,
        artistObj,
        fans,
        fonte,
        message,
        error,
        mask0,
        /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ArtistBioResponse?) {
    // Only the outer value must be non-null; adapter.nullSafe() wraps this adapter to write JSON
    // null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every property is written, null or not; whether a null value and its name appear in the
    // output depends on the writer's serializeNulls setting. Alias pairs such as biografia and bio
    // are written as separate keys.
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("cached")
    nullableBooleanAdapter.toJson(writer, value_.cached)
    writer.name("artista")
    nullableStringAdapter.toJson(writer, value_.artista)
    writer.name("artista_catalogo")
    nullableStringAdapter.toJson(writer, value_.artista_catalogo)
    writer.name("total_no_catalogo")
    nullableIntAdapter.toJson(writer, value_.total_no_catalogo)
    writer.name("biografia")
    nullableStringAdapter.toJson(writer, value_.biografia)
    writer.name("bio")
    nullableStringAdapter.toJson(writer, value_.bio)
    writer.name("genero_principal")
    nullableStringAdapter.toJson(writer, value_.genero_principal)
    writer.name("genero")
    nullableStringAdapter.toJson(writer, value_.genero)
    writer.name("ano_formacao")
    nullableStringAdapter.toJson(writer, value_.ano_formacao)
    writer.name("sucessos")
    nullableListOfStringAdapter.toJson(writer, value_.sucessos)
    writer.name("musicas")
    nullableListOfMapOfStringNullableAnyAdapter.toJson(writer, value_.musicas)
    writer.name("songs")
    nullableListOfMapOfStringNullableAnyAdapter.toJson(writer, value_.songs)
    writer.name("tracks")
    nullableListOfMapOfStringNullableAnyAdapter.toJson(writer, value_.tracks)
    writer.name("recomendadas")
    nullableListOfMapOfStringNullableAnyAdapter.toJson(writer, value_.recomendadas)
    writer.name("foto_url")
    nullableStringAdapter.toJson(writer, value_.foto_url)
    writer.name("foto")
    nullableStringAdapter.toJson(writer, value_.foto)
    writer.name("origem")
    nullableStringAdapter.toJson(writer, value_.origem)
    writer.name("artist_obj")
    nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.artist_obj)
    writer.name("fans")
    nullableLongAdapter.toJson(writer, value_.fans)
    writer.name("fonte")
    nullableStringAdapter.toJson(writer, value_.fonte)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
