/*
 * Converts PlaybackRecordRequest to and from JSON with Moshi. fromJson reads keys by options
 * index, rejects a JSON null for mac, song_id or concluida, and records in mask0 which of the
 * eight defaulted fields appeared. When all eight appeared, it calls the primary constructor;
 * otherwise it uses a cached defaults-aware constructor, so the missing fields get their declared
 * defaults. On both paths, an absent mac or song_id throws a missing-property error. toJson writes
 * every field in declaration order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlaybackRecordRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PlaybackRecordRequest>() {
  @Suppress("UNCHECKED_CAST" )
  private val options: JsonReader.Options = JsonReader.Options.of("mac", "device_id", "codigo",
      "code", "song_id", "titulo", "artista", "duracao_segundos", "tempo_ouvido_segundos",
      "concluida")

  @Suppress("UNCHECKED_CAST" )
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "mac")

  @Suppress("UNCHECKED_CAST" )
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "device_id")

  @Suppress("UNCHECKED_CAST" )
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "duracao_segundos")

  @Suppress("UNCHECKED_CAST" )
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "concluida")

  @Volatile
  private var constructorRef: Constructor<PlaybackRecordRequest>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("PlaybackRecordRequest").append(')') }

  override fun fromJson(reader: JsonReader): PlaybackRecordRequest {
    var mac: String? = null
    var device_id: String? = null
    var codigo: String? = null
    var code: String? = null
    var song_id: String? = null
    var titulo: String? = null
    var artista: String? = null
    var duracao_segundos: Int? = null
    var tempo_ouvido_segundos: Int? = null
    // Starts as false, not null, so the non-null assertion in the all-present path below cannot
    // fail; any parsed value replaces it.
    var concluida: Boolean? = false
    // Bits 0x1 (mac) and 0x10 (song_id) are never cleared because those fields have no defaults;
    // they are checked for null after the loop instead.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A key that is present with a JSON null fails right away, while a key that never
          // appears is reported after the loop as missing.
          mac = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mac", "mac", reader)
        }
        1 -> {
          device_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          codigo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          code = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          song_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("song_id",
              "song_id", reader)
        }
        5 -> {
          titulo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          artista = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          duracao_segundos = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          tempo_ouvido_segundos = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          concluida = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("concluida",
              "concluida", reader)
          mask0 = mask0 and 0x200.inv()
        }
      }
    }
    reader.endObject()
    // 0x3ee is bits 1 to 3 and 5 to 9 together, which are the eight defaulted fields. For example,
    // JSON with only mac, song_id and concluida leaves mask0 at ~0x200, so this check fails and
    // the constructor below defaults the other seven.
    if (mask0 == 0x3ee.inv()) {
      return PlaybackRecordRequest(
        mac = mac ?: throw Util.missingProperty("mac", "mac", reader),
        device_id = device_id,
        codigo = codigo,
        code = code,
        song_id = song_id ?: throw Util.missingProperty("song_id", "song_id", reader),
        titulo = titulo,
        artista = artista,
        duracao_segundos = duracao_segundos,
        tempo_ouvido_segundos = tempo_ouvido_segundos,
        concluida = concluida!!
      )
    }
    // The signature is the ten fields followed by the Int mask and the DefaultConstructorMarker;
    // the types must match the data class parameters exactly or the lookup throws.
    val localConstructor: Constructor<PlaybackRecordRequest> = this.constructorRef ?:
        PlaybackRecordRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // mask0 is passed so that its set bits select defaults; the trailing null fills the marker
    // slot.
    return localConstructor.newInstance(
        mac ?: throw Util.missingProperty("mac", "mac", reader),
        device_id,
        codigo,
        code,
        song_id ?: throw Util.missingProperty("song_id", "song_id", reader),
        titulo,
        artista,
        duracao_segundos,
        tempo_ouvido_segundos,
        concluida,
        mask0,
        null
    )
  }

  /**
   * A null value throws here instead of being written as JSON null; whether null optional fields
   * appear in the output depends on the writer's null handling.
   */
  override fun toJson(writer: JsonWriter, value_: PlaybackRecordRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mac")
    stringAdapter.toJson(writer, value_.mac)
    writer.name("device_id")
    nullableStringAdapter.toJson(writer, value_.device_id)
    writer.name("codigo")
    nullableStringAdapter.toJson(writer, value_.codigo)
    writer.name("code")
    nullableStringAdapter.toJson(writer, value_.code)
    writer.name("song_id")
    stringAdapter.toJson(writer, value_.song_id)
    writer.name("titulo")
    nullableStringAdapter.toJson(writer, value_.titulo)
    writer.name("artista")
    nullableStringAdapter.toJson(writer, value_.artista)
    writer.name("duracao_segundos")
    nullableIntAdapter.toJson(writer, value_.duracao_segundos)
    writer.name("tempo_ouvido_segundos")
    nullableIntAdapter.toJson(writer, value_.tempo_ouvido_segundos)
    writer.name("concluida")
    booleanAdapter.toJson(writer, value_.concluida)
    writer.endObject()
  }
}
