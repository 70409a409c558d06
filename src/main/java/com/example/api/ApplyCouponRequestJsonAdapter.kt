/*
 * Converts ApplyCouponRequest to and from a JSON object with one string member, "codigo", using
 * Moshi's streaming reader and writer. fromJson matches member names against the options table and
 * hands each value to the shared String adapter. It skips unknown members and throws if "codigo"
 * is null or absent, while toJson writes exactly that one member.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ApplyCouponRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ApplyCouponRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("codigo")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "codigo")

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ApplyCouponRequest").append(')') }

  public override fun fromJson(reader: JsonReader): ApplyCouponRequest {
    var codigo: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns 0 for "codigo", its index in options, and -1 for any other name.
      when (reader.selectName(options)) {
        0 -> {
          codigo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("codigo", "codigo",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent "codigo" is only detected here, after the whole object has been consumed.
    return ApplyCouponRequest(
      codigo = codigo ?: throw Util.missingProperty("codigo", "codigo", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ApplyCouponRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("codigo")
    stringAdapter.toJson(writer, value_.codigo)
    writer.endObject()
  }
}
