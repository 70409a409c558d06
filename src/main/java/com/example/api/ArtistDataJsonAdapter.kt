/*
 * Reads and writes ArtistData as a JSON object whose only recognised key, nome, is required and
 * must be a non-null string; any other key is skipped.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ArtistDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ArtistData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("nome")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nome")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ArtistData").append(')') }

  override fun fromJson(reader: JsonReader): ArtistData {
    var nome: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for nome fails here with a JsonDataException naming the key and
          // path, rather than leaving nome unset.
          nome = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nome", "nome", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A body with no nome key, such as {}, fails here instead; when nome appears more than once,
    // the last value wins.
    return ArtistData(
      nome = nome ?: throw Util.missingProperty("nome", "nome", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ArtistData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("nome")
    stringAdapter.toJson(writer, value_.nome)
    writer.endObject()
  }
}
