/*
 * Converts CatalogResponse to and from JSON, with a success flag that cannot be null and an
 * optional data object read through a CatalogData adapter. fromJson rejects an explicit JSON null
 * for success and records the keys it has seen in a bitmask. It then chooses between the direct
 * constructor and a cached reflective defaults constructor, depending on whether both keys were
 * read.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CatalogResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CatalogResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "data")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val nullableCatalogDataAdapter: JsonAdapter<CatalogData?> =
      moshi.adapter(CatalogData::class.java, emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<CatalogResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"CatalogResponse"})"

  override fun fromJson(reader: JsonReader): CatalogResponse {
    // Starts at false only so the variable has a value when the key is absent; in that case bit 0
    // stays set and the defaults constructor supplies the declared default instead.
    var success: Boolean? = false
    var data: CatalogData? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // If the key is present with the value null, this throws a JsonDataException naming
          // success rather than storing null in a non-null Boolean.
          success = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("success", "success", reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          data = nullableCatalogDataAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
      }
    }
    reader.endObject()
    // Reached only when both keys were read, so the cast below never sees a null success.
    if (mask0 == 0xfffffffc.toInt()) {
      return CatalogResponse(
        success = success as Boolean,
        data = data,
      )
    } else {
      // Looks up the constructor taking a primitive boolean, the data, an int mask and the marker;
      // the trailing null passed to newInstance fills the marker slot.
      val localConstructor: Constructor<CatalogResponse> = this.constructorRef ?:
          CatalogResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          CatalogData::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          success,
          data,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CatalogResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("data")
    nullableCatalogDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
