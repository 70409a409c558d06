/*
 * Converts Song objects to and from JSON through Moshi. fromJson reads keys in any order into
 * nullable locals. id, title and artist must be present and non-null, while each of the other 22
 * fields accepts JSON null and clears its own mask bit when its key is seen. If all 22 keys
 * appeared, the constructor is called directly with the values read. Otherwise the
 * default-argument constructor is fetched by reflection once, cached in constructorRef, and
 * invoked with the mask so that missing fields take their declared defaults. toJson writes all 25
 * keys in options order.
 */
package com.example.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Built from a Moshi instance only to obtain the four delegate adapters; the cached constructor is
 * the only state that lives across calls.
 */
public class SongJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Song>() {
  /**
   * The position of each key is the index selectName returns, from "id" at 0 to "lyrics" at 24.
   * Both the when branches and the mask bits in fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "artist", "album",
      "coverUrl", "audioUrl", "genre", "durationSeconds", "releaseDate", "previewUrl",
      "lastfmListeners", "lastfmPlaycount", "lastfmTags", "streamNormal", "streamEconomia",
      "streamHd", "alta320k", "padrao128k", "baixa64k", "qualidades", "capaEconomia", "driveFileId",
      "artistBio", "artistaBio", "lyrics")

  /**
   * Used only for the required id, title and artist, where a null result becomes an unexpectedNull
   * error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Shared by every optional String field; it returns null for a JSON null instead of throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "album")

  /**
   * javaObjectType selects boxed Integer so that null can be held. Used for durationSeconds,
   * lastfmListeners and lastfmPlaycount.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "durationSeconds")

  /**
   * The parameterized type keeps the String key and value arguments that Map::class.java alone
   * would lose, so Moshi builds a map adapter for those element types.
   */
  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "qualidades")

  @Volatile
  private var constructorRef: Constructor<Song>? = null

  /**
   * 26 is the exact length of "GeneratedJsonAdapter(" (21) + "Song" (4) + ")" (1).
   */
  public override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Song").append(')') }

  public override fun fromJson(reader: JsonReader): Song {
    var id: String? = null
    var title: String? = null
    var artist: String? = null
    var album: String? = null
    var coverUrl: String? = null
    var audioUrl: String? = null
    var genre: String? = null
    var durationSeconds: Int? = null
    var releaseDate: String? = null
    var previewUrl: String? = null
    var lastfmListeners: Int? = null
    var lastfmPlaycount: Int? = null
    var lastfmTags: String? = null
    var streamNormal: String? = null
    var streamEconomia: String? = null
    var streamHd: String? = null
    var alta320k: String? = null
    var padrao128k: String? = null
    var baixa64k: String? = null
    var qualidades: Map<String, String>? = null
    var capaEconomia: String? = null
    var driveFileId: String? = null
    var artistBio: String? = null
    var artistaBio: String? = null
    var lyrics: String? = null
    // Starts with all bits set, and branch n for n from 3 to 24 clears bit n. For example, genre
    // at index 6 clears bit 6 with 0xffffffbf. Bits 0 to 2 are never cleared because id, title and
    // artist have no defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again and its later value wins; values of unknown keys are skipped
      // whole.
      when (reader.selectName(options)) {
        // A JSON null for a required field fails here at once, while a missing required key is
        // only detected after the loop.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        2 -> artist = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("artist", "artist",
            reader)
        3 -> {
          // A JSON null still clears the bit, so an explicit null overrides the property's
          // default; only an absent key keeps the default.
          album = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          coverUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          audioUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          genre = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          durationSeconds = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          releaseDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          previewUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          lastfmListeners = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          lastfmPlaycount = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          lastfmTags = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          streamNormal = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          streamEconomia = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          streamHd = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          alta320k = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          padrao128k = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          baixa64k = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          // The whole nested object is read into the map, or null for a JSON null.
          qualidades = nullableMapOfStringStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          capaEconomia = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          driveFileId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          artistBio = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          artistaBio = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          lyrics = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue also consumes nested objects and arrays, so unknown structured values do not
          // break the loop.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfe000007 has only bits 0–2 and 25–31 set, so equality holds exactly when all 22 optional
    // keys were read. If even one is missing, say lyrics, bit 24 stays set and the reflective path
    // runs.
    if (mask0 == 0xfe000007.toInt()) {
      // All parameters with reflection-compatible default values were provided, so we can save some
      // time for the reflection invocation!
      return Song(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        artist = artist ?: throw Util.missingProperty("artist", "artist", reader),
        album = album,
        coverUrl = coverUrl,
        audioUrl = audioUrl,
        genre = genre,
        durationSeconds = durationSeconds,
        releaseDate = releaseDate,
        previewUrl = previewUrl,
        lastfmListeners = lastfmListeners,
        lastfmPlaycount = lastfmPlaycount,
        lastfmTags = lastfmTags,
        streamNormal = streamNormal,
        streamEconomia = streamEconomia,
        streamHd = streamHd,
        alta320k = alta320k,
        padrao128k = padrao128k,
        baixa64k = baixa64k,
        qualidades = qualidades,
        capaEconomia = capaEconomia,
        driveFileId = driveFileId,
        artistBio = artistBio,
        artistaBio = artistaBio,
        lyrics = lyrics
      )
    }
    // Lists the 25 property types in declaration order (boxed Integer for nullable ints, raw Map
    // for qualidades), then the int mask and the marker. It must track Song's constructor, or
    // getDeclaredConstructor throws NoSuchMethodException.
    val localConstructor: Constructor<Song> = this.constructorRef ?:
    Song::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, Int::class.javaObjectType, String::class.java, String::class.java,
        Int::class.javaObjectType, Int::class.javaObjectType, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, Map::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Optional fields whose keys were absent are null here, and the constructor replaces them with
    // defaults because their mask bits remain set. Missing required keys throw missingProperty
    // before the call, and the trailing null fills the marker parameter.
    return localConstructor.newInstance(
      id ?: throw Util.missingProperty("id", "id", reader),
      title ?: throw Util.missingProperty("title", "title", reader),
      artist ?: throw Util.missingProperty("artist", "artist", reader),
      album,
      coverUrl,
      audioUrl,
      genre,
      durationSeconds,
      releaseDate,
      previewUrl,
      lastfmListeners,
      lastfmPlaycount,
      lastfmTags,
      streamNormal,
      streamEconomia,
      streamHd,
      alta320k,
      padrao128k,
      baixa64k,
      qualidades,
      capaEconomia,
      driveFileId,
      artistBio,
      artistaBio,
      lyrics,
      mask0,
      null
    )
  }

  /**
   * A null Song throws instead of producing JSON null. Null optional properties are written
   * through the writer's nullValue, so whether their names appear depends on the writer's
   * serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: Song?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as options, so fromJson can read the output back.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("artist")
    stringAdapter.toJson(writer, value_.artist)
    writer.name("album")
    nullableStringAdapter.toJson(writer, value_.album)
    writer.name("coverUrl")
    nullableStringAdapter.toJson(writer, value_.coverUrl)
    writer.name("audioUrl")
    nullableStringAdapter.toJson(writer, value_.audioUrl)
    writer.name("genre")
    nullableStringAdapter.toJson(writer, value_.genre)
    writer.name("durationSeconds")
    nullableIntAdapter.toJson(writer, value_.durationSeconds)
    writer.name("releaseDate")
    nullableStringAdapter.toJson(writer, value_.releaseDate)
    writer.name("previewUrl")
    nullableStringAdapter.toJson(writer, value_.previewUrl)
    writer.name("lastfmListeners")
    nullableIntAdapter.toJson(writer, value_.lastfmListeners)
    writer.name("lastfmPlaycount")
    nullableIntAdapter.toJson(writer, value_.lastfmPlaycount)
    writer.name("lastfmTags")
    nullableStringAdapter.toJson(writer, value_.lastfmTags)
    writer.name("streamNormal")
    nullableStringAdapter.toJson(writer, value_.streamNormal)
    writer.name("streamEconomia")
    nullableStringAdapter.toJson(writer, value_.streamEconomia)
    writer.name("streamHd")
    nullableStringAdapter.toJson(writer, value_.streamHd)
    writer.name("alta320k")
    nullableStringAdapter.toJson(writer, value_.alta320k)
    writer.name("padrao128k")
    nullableStringAdapter.toJson(writer, value_.padrao128k)
    writer.name("baixa64k")
    nullableStringAdapter.toJson(writer, value_.baixa64k)
    writer.name("qualidades")
    // Written as a nested JSON object of string pairs, or as null when the map is null.
    nullableMapOfStringStringAdapter.toJson(writer, value_.qualidades)
    writer.name("capaEconomia")
    nullableStringAdapter.toJson(writer, value_.capaEconomia)
    writer.name("driveFileId")
    nullableStringAdapter.toJson(writer, value_.driveFileId)
    writer.name("artistBio")
    nullableStringAdapter.toJson(writer, value_.artistBio)
    writer.name("artistaBio")
    nullableStringAdapter.toJson(writer, value_.artistaBio)
    writer.name("lyrics")
    nullableStringAdapter.toJson(writer, value_.lyrics)
    writer.endObject()
  }
}
