/*
 * Converts ReferralCodeResponse to and from JSON with Moshi. fromJson reads the object key by key
 * through three delegate adapters and records which keys appeared in a bit mask. toJson writes all
 * three keys in a fixed order. The constructor that fills in defaults is looked up only when
 * needed, then cached in constructorRef and reused across calls and threads.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReferralCodeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ReferralCodeResponse>() {

  /**
   * The order of these keys fixes the indices selectName returns (0 success, 1 data, 2 message),
   * and those indices must match the when branches below. Reordering one without the other sends
   * values to the wrong property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "data", "message")

  /**
   * The object type java.lang.Boolean lets a JSON null be read. The third argument only names the
   * property in Moshi error messages.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

  private val nullableReferralDataAdapter: JsonAdapter<ReferralData?> =
      moshi.adapter(ReferralData::class.java, emptySet(), "data")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "message")

  /**
   * It is filled lazily on the first object that lacks a key. Two threads may both look it up and
   * each store an equivalent constructor, so the volatile write needs no lock.
   */
  @Volatile
  private var constructorRef: Constructor<ReferralCodeResponse>? = null

  /**
   * A capacity of 42 is exactly the length of the finished string: 21 + 20 + 1 characters.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ReferralCodeResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): ReferralCodeResponse {
    var success: Boolean? = null
    var data: ReferralData? = null
    var message: String? = null
    // Each cleared bit marks a property that was present in the JSON
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = nullableBooleanAdapter.fromJson(reader)
          // This clears bit 0. A repeated key overwrites success, and its bit stays cleared.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          data = nullableReferralDataAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown keys return -1, and both the name and the value are consumed so the loop stays
          // aligned on the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with its low three bits cleared is 0xfffffff8, meaning every key appeared, so the plain
    // constructor is enough.
    if (mask0 == 0xfffffff8.toInt()) {
      return ReferralCodeResponse(
        success = success,
        data = data,
        message = message,
      )
    } else {
      // Missing properties get their defaults through the synthetic constructor
      @Suppress("UNCHECKED_CAST")
      var localConstructor = constructorRef
      if (localConstructor == null) {
        // The parameter list is the three property types in declaration order, followed by the int
        // mask and the marker type.
        localConstructor = ReferralCodeResponse::class.java.getDeclaredConstructor(
            Boolean::class.javaObjectType, ReferralData::class.java, String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).apply {
          constructorRef = this
        }
      }
      // Example: JSON with only "success" leaves mask0 at 0xfffffffe. Bits 1 and 2 are still set,
      // so the constructor applies the declared defaults to data and message, both null here. The
      // trailing null fills the DefaultConstructorMarker parameter.
      return localConstructor.newInstance(
          success,
          data,
          message,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ReferralCodeResponse?) {
    // A null value is rejected instead of being written. Callers that need null output wrap this
    // adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every key is written even when its value is null. Whether a null entry actually appears
    // depends on the writer's serializeNulls setting.
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("data")
    nullableReferralDataAdapter.toJson(writer, value_.data)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
