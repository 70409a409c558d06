/*
 * Converts CheckOrderStatusResponse to and from a JSON object, handing each value to an adapter
 * taken from the Moshi instance. fromJson records in a bitmask which keys it read. It calls the
 * primary constructor when all four keys appear. Otherwise it uses Kotlin's default-argument
 * constructor, which is found by reflection once and cached in constructorRef. toJson writes the
 * four names in a fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CheckOrderStatusResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CheckOrderStatusResponse>() {
  /**
   * selectName returns a name's index in this list, or -1 for any other name, so the when branches
   * in fromJson must follow this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "data", "message",
      "erro")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val nullableCheckOrderStatusDataAdapter: JsonAdapter<CheckOrderStatusData?> =
      moshi.adapter(CheckOrderStatusData::class.java, emptySet(), "data")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<CheckOrderStatusResponse>? = null

  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("CheckOrderStatusResponse").append(')') }

  public override fun fromJson(reader: JsonReader): CheckOrderStatusResponse = reader.run {
    // All bits start set and each key read clears its own bit, so a bit still set means that
    // parameter takes its default.
    var _mask0 = -1
    var success: Boolean? = false
    var data: CheckOrderStatusData? = null
    var message: String? = null
    var erro: String? = null
    beginObject()
    while (hasNext()) {
      when (selectName(options)) {
        0 -> {
          // A null result is rejected rather than left at the default false, because success is a
          // non-null Boolean.
          success = booleanAdapter.fromJson(this) ?: throw Util.unexpectedNull("success", "success",
              this)
          _mask0 = _mask0 and 0x1.inv()
        }
        1 -> {
          data = nullableCheckOrderStatusDataAdapter.fromJson(this)
          _mask0 = _mask0 and 0x2.inv()
        }
        2 -> {
          message = nullableStringAdapter.fromJson(this)
          _mask0 = _mask0 and 0x4.inv()
        }
        3 -> {
          erro = nullableStringAdapter.fromJson(this)
          _mask0 = _mask0 and 0x8.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    // -16 is -1 with the four low bits cleared, meaning every key was read. Example:
    // {"success":true,"message":"x"} gives -1 - 0x1 - 0x4 = -6, so the else branch runs and data
    // and erro fall back to null.
    if (_mask0 == -16) {
      return@run CheckOrderStatusResponse(
        success = success as Boolean,
        data = data,
        message = message,
        erro = erro
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CheckOrderStatusResponse> = this@CheckOrderStatusResponseJsonAdapter.constructorRef ?:
          CheckOrderStatusResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          CheckOrderStatusData::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this@CheckOrderStatusResponseJsonAdapter.constructorRef = it }
      // success is non-null here too, because it starts as false and only a non-null read replaces
      // it. The trailing null fills the marker parameter.
      return@run localConstructor.newInstance(
          /* success = */ success,
          /* data = */ data,
          /* message = */ message,
          /* erro = */ erro,
          /* mask0 = */ _mask0,
          /* DefaultConstructorMarker = */ null
          )
    }
  }

  /**
   * Null properties are still passed to their adapters, so whether their names appear depends on
   * the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: CheckOrderStatusResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("data")
    nullableCheckOrderStatusDataAdapter.toJson(writer, value_.data)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("erro")
    nullableStringAdapter.toJson(writer, value_.erro)
    writer.endObject()
  }
}
