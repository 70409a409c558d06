/*
 * Reads and writes ArtistResponse, where success is a required non-null boolean and data is an
 * optional, nullable list whose entries are decoded through Moshi's adapter for ArtistData.
 * Unknown keys are skipped, and toJson emits both keys in list order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ArtistResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ArtistResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "data")

  /**
   * Uses the primitive boolean type, whose adapter does not accept null.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableListOfArtistDataAdapter: JsonAdapter<List<ArtistData>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ArtistData::class.java), emptySet(),
      "data")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ArtistResponse").append(')') }

  override fun fromJson(reader: JsonReader): ArtistResponse {
    // success stays null until its key is read, which lets the final check tell a missing key
    // apart from false.
    var success: Boolean? = null
    var data: List<ArtistData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success",
              reader)
        }
        1 -> {
          // Unlike success, an absent or null data key is accepted and leaves data null; each
          // element must be an ArtistData object, so a missing nome in any entry fails the whole
          // read.
          data = nullableListOfArtistDataAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ArtistResponse(
      success = success ?: throw Util.missingProperty("success", "success", reader),
      data = data
    )
  }

  override fun toJson(writer: JsonWriter, value_: ArtistResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("data")
    nullableListOfArtistDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
