/*
 * Converts ApplyCouponResponse to and from JSON with Moshi, using one delegate adapter per
 * property type. fromJson records in a bit mask which of the four members appeared. When all four
 * were read it calls the constructor directly; otherwise it goes through the class's reflective
 * defaults constructor, so omitted members take their declared defaults. That constructor is
 * looked up once and cached in a volatile field that later calls share, and toJson writes all four
 * members, nulls included.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ApplyCouponResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ApplyCouponResponse>() {
  /**
   * Order matters: each name's index here is both its branch number in fromJson and the bit it
   * clears in the mask.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "data", "erro",
      "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val nullableApplyCouponResultAdapter: JsonAdapter<ApplyCouponResult?> =
      moshi.adapter(ApplyCouponResult::class.java, emptySet(), "data")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "erro")

  @Volatile
  private var constructorRef: Constructor<ApplyCouponResponse>? = null

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ApplyCouponResponse").append(')') }

  public override fun fromJson(reader: JsonReader): ApplyCouponResponse {
    // This is only a placeholder; when "success" is absent its mask bit stays set and the
    // constructor uses the declared default instead.
    var success: Boolean? = false
    var data: ApplyCouponResult? = null
    var erro: String? = null
    var message: String? = null
    // Bits 0 to 3 stand for success, data, erro and message, and all start set, meaning absent.
    // For example, reading only success and data leaves 0xfffffffc, so erro and message get their
    // defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          data = nullableApplyCouponResultAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          erro = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xfffffff0 only when all four low bits were cleared, that is, when every
    // member was present.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ApplyCouponResponse(
        success = success!!,
        data = data,
        erro = erro,
        message = message
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ApplyCouponResponse> = this.constructorRef ?:
          ApplyCouponResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          ApplyCouponResult::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The trailing null fills the marker parameter, and mask0 tells the constructor which
      // arguments to replace with defaults.
      return localConstructor.newInstance(
        success,
        data,
        erro,
        message,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ApplyCouponResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("data")
    nullableApplyCouponResultAdapter.toJson(writer, value_.data)
    writer.name("erro")
    nullableStringAdapter.toJson(writer, value_.erro)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
