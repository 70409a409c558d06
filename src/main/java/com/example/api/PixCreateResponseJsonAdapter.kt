/*
 * Reads and writes PixCreateResponse as a JSON object for Moshi. fromJson matches each name
 * against a fixed option table and parses its value with a Boolean or nullable-String adapter. It
 * also clears one bit in mask0 for each optional field it sees. If all optional fields were
 * present, it calls the constructor directly. Otherwise it passes the mask to the synthetic
 * defaults constructor, which is looked up once by reflection and cached in constructorRef.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class PixCreateResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PixCreateResponse>() {
  /**
   * The position of each name here is the case number selectName returns in fromJson, so this
   * order must match the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "pix_copia_cola",
      "qr_code_base64", "order_id", "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "pix_copia_cola")

  @Volatile
  private var constructorRef: Constructor<PixCreateResponse>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PixCreateResponse").append(')')
     }

  override fun fromJson(reader: JsonReader): PixCreateResponse {
    var success: Boolean? = null
    var pix_copia_cola: String? = null
    var qr_code_base64: String? = null
    var order_id: String? = null
    var message: String? = null
    // Starts as all ones. Bits 1–4 stand for the four defaulted string parameters, and a cleared
    // bit means that value came from the JSON. Bit 0 is success, which has no default and is never
    // cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for success is rejected here, because the property is non-null.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> {
          pix_copia_cola = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          qr_code_base64 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          order_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 is -1 with bits 1–4 cleared, which happens when the reply carries all four
    // strings. A reply without order_id leaves bit 3 set and takes the reflective path.
    if (mask0 == 0xffffffe1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PixCreateResponse(
          success = success ?: throw Util.missingProperty("success", "success", reader),
          pix_copia_cola = pix_copia_cola,
          qr_code_base64 = qr_code_base64,
          order_id = order_id,
          message = message
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<PixCreateResponse> = this.constructorRef ?:
          PixCreateResponse::class.java.getDeclaredConstructor(Boolean::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
          }
      // Any parameter whose mask bit is still set is replaced by its declared default of null. The
      // trailing null fills the marker slot.
      return localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          pix_copia_cola,
          qr_code_base64,
          order_id,
          message,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PixCreateResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("pix_copia_cola")
    nullableStringAdapter.toJson(writer, value_.pix_copia_cola)
    writer.name("qr_code_base64")
    nullableStringAdapter.toJson(writer, value_.qr_code_base64)
    writer.name("order_id")
    nullableStringAdapter.toJson(writer, value_.order_id)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
