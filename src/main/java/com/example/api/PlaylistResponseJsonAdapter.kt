/*
 * Reads and writes PlaylistResponse as a JSON object whose data array is handed, element by
 * element, to whatever PlaylistData adapter Moshi resolves. fromJson records present keys in
 * mask0. When any key is missing, it builds the object through the Kotlin defaults constructor, so
 * a missing success becomes true, while a missing status or data becomes null. toJson writes the
 * three fields in fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlaylistResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PlaylistResponse>() {
  /**
   * Filled on the first read that lacks at least one key, then reused by later reads.
   */
  @Volatile
  private var constructorRef: Constructor<PlaylistResponse>? = null

  /**
   * Indices 0, 1 and 2 must line up with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "status",
      "data")

  /**
   * Uses the boxed Boolean type, so a JSON null is accepted and stored as null instead of failing.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "status")

  /**
   * The element adapter comes from Moshi, so PlaylistData parsing rules (such as untyped numbers
   * becoming Double) apply inside data.
   */
  private val nullableListOfPlaylistDataAdapter: JsonAdapter<List<PlaylistData>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PlaylistData::class.java),
      emptySet(), "data")

  /**
   * 38 is the exact length: 21 prefix characters, 16 for the class name and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PlaylistResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): PlaylistResponse {
    var success: Boolean? = null
    var status: String? = null
    var data: List<PlaylistData>? = null
    // Bits 0–2 stand for success, status and data. A set bit means that parameter falls back to
    // its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // success
          success = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // status
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // data
          data = nullableListOfPlaylistDataAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // True only when all three low bits were cleared. For {"status":"ok","data":[]}, mask0 is
    // 0xfffffffe, so bit 0 stays set and success defaults to true. An explicit "success": null
    // instead yields null.
    return if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      PlaylistResponse(
          success = success,
          status = status,
          data = data
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<PlaylistResponse> = this.constructorRef ?:
          PlaylistResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // If the reflective lookup throws, nothing is cached and the next call tries again.
          this.constructorRef = it
      }
      // The int after the three values is the default mask. The trailing null fills the marker
      // slot.
      localConstructor.newInstance(
          success,
          status,
          data,
          mask0,
          null
      )
    }
  }

  /**
   * Throws on a null response, so nullable top-level writes need nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: PlaylistResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("data")
    nullableListOfPlaylistDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
