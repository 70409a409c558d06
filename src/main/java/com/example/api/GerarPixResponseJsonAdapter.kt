/*
 * Converts GerarPixResponse objects to and from JSON objects with eight keys. It reads success
 * with a Boolean adapter and the other keys with a nullable string adapter. fromJson clears one
 * mask bit for each key it sees. When all eight keys were seen, it calls the constructor directly.
 * Otherwise it calls a cached reflective defaults constructor, so missing keys take their declared
 * defaults. toJson writes all eight keys in a fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GerarPixResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GerarPixResponse>() {
  /**
   * Positions 0 to 7 here are also the when branch numbers and the mask bit numbers in fromJson,
   * so a reordering must change all three together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "payment_id",
      "preference_id", "pix_copia_cola", "pix_qr_code", "checkout_url", "message", "erro")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "payment_id")

  @Volatile
  private var constructorRef: Constructor<GerarPixResponse>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("GerarPixResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): GerarPixResponse {
    var success: Boolean? = false
    var payment_id: String? = null
    var preference_id: String? = null
    var pix_copia_cola: String? = null
    var pix_qr_code: String? = null
    var checkout_url: String? = null
    var message: String? = null
    var erro: String? = null
    // Bit i, for i from 0 to 7, stands for parameter i; reading key i clears it, and bits still
    // set tell the defaults constructor which defaults to apply.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for success throws instead of falling back to false.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          payment_id = nullableStringAdapter.fromJson(reader)
          // An explicit null still clears the bit, which gives the same null as the declared
          // default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          preference_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          pix_copia_cola = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          pix_qr_code = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          checkout_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          erro = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value leaves the reader at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff00 means bits 0 to 7 are all cleared, so every key appeared; for example, success
    // and payment_id alone give -1 and 0xfffffffe and 0xfffffffd = 0xfffffffc, which takes the
    // reflective path.
    if (mask0 == 0xffffff00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return GerarPixResponse(
          success = success ?: throw Util.missingProperty("success", "success", reader),
          payment_id = payment_id,
          preference_id = preference_id,
          pix_copia_cola = pix_copia_cola,
          pix_qr_code = pix_qr_code,
          checkout_url = checkout_url,
          message = message,
          erro = erro
      )
    }
    // Reflectively invoke the synthetic defaults constructor, then copy in all values from the mask.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<GerarPixResponse> = this.constructorRef ?:
        GerarPixResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // With mask 0xfffffffc, bits 2 to 7 stay set, so preference_id through erro get their null
    // defaults, and the trailing null fills the marker parameter.
    return localConstructor.newInstance(
        success ?: throw Util.missingProperty("success", "success", reader),
        payment_id,
        preference_id,
        pix_copia_cola,
        pix_qr_code,
        checkout_url,
        message,
        erro,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: GerarPixResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key, including null-valued ones, is passed to the writer, which may drop nulls unless
    // serializeNulls is on.
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("payment_id")
    nullableStringAdapter.toJson(writer, value_.payment_id)
    writer.name("preference_id")
    nullableStringAdapter.toJson(writer, value_.preference_id)
    writer.name("pix_copia_cola")
    nullableStringAdapter.toJson(writer, value_.pix_copia_cola)
    writer.name("pix_qr_code")
    nullableStringAdapter.toJson(writer, value_.pix_qr_code)
    writer.name("checkout_url")
    nullableStringAdapter.toJson(writer, value_.checkout_url)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("erro")
    nullableStringAdapter.toJson(writer, value_.erro)
    writer.endObject()
  }
}
