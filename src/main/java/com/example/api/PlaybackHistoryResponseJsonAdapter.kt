/*
 * Converts PlaybackHistoryResponse to and from JSON with Moshi, using the keys success, history,
 * songs, data and message. fromJson matches each key against options, decodes its value with the
 * delegate adapter for that type, and clears one bit of mask0 for each key it sees. If all five
 * keys appeared, it calls the normal constructor. Otherwise it uses the cached defaults-aware
 * constructor, so absent fields take the class's declared defaults. toJson writes all five names
 * in a fixed order.
 */
package com.example.api

import com.example.models.Song
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlaybackHistoryResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PlaybackHistoryResponse>() {
  @Suppress("UNCHECKED_CAST" )
  private val options: JsonReader.Options = JsonReader.Options.of("success", "history", "songs",
      "data", "message")

  @Suppress("UNCHECKED_CAST" )
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

  @Suppress("UNCHECKED_CAST" )
  private val nullableListOfSongAdapter: JsonAdapter<List<Song>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Song::class.java), emptySet(),
      "history")

  @Suppress("UNCHECKED_CAST" )
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "message")

  /**
   * Filled on first use by the defaults path and reused afterwards; it is volatile so a value
   * stored by one thread is seen by others.
   */
  @Volatile
  private var constructorRef: Constructor<PlaybackHistoryResponse>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("PlaybackHistoryResponse").append(')') }

  override fun fromJson(reader: JsonReader): PlaybackHistoryResponse {
    var success: Boolean? = null
    var history: List<Song>? = null
    var songs: List<Song>? = null
    var data: List<Song>? = null
    var message: String? = null
    // All bits start set, and bit n is cleared when the key at options index n is read; a repeated
    // key simply overwrites the earlier value.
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
          success = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          history = nullableListOfSongAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          songs = nullableListOfSongAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          data = nullableListOfSongAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
      }
    }
    reader.endObject()
    // For example, JSON with only success and songs leaves mask0 at ~0x5, not ~0x1f, so the
    // constructor below gets bits 0x2, 0x8 and 0x10 still set and uses defaults for history, data
    // and message.
    if (mask0 == 0x1f.inv()) {
      return PlaybackHistoryResponse(
        success = success,
        history = history,
        songs = songs,
        data = data,
        message = message
      )
    }
    val localConstructor: Constructor<PlaybackHistoryResponse> = this.constructorRef
        ?: PlaybackHistoryResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
        List::class.java, List::class.java, List::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        success,
        history,
        songs,
        data,
        message,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: PlaybackHistoryResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("history")
    nullableListOfSongAdapter.toJson(writer, value_.history)
    writer.name("songs")
    nullableListOfSongAdapter.toJson(writer, value_.songs)
    writer.name("data")
    nullableListOfSongAdapter.toJson(writer, value_.data)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
