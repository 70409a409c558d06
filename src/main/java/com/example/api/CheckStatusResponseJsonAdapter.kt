/*
 * Converts CheckStatusResponse to and from a JSON object with ten keys, handing each value to a
 * nullable Boolean, String or Int adapter from the Moshi instance. fromJson clears one mask bit
 * per key it reads. If all ten keys were read, it calls the primary constructor. Otherwise the
 * reflected default-argument constructor, cached in constructorRef, fills the missing properties
 * with their defaults. JSON nulls are accepted for every key, and toJson writes all ten names in
 * declaration order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CheckStatusResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CheckStatusResponse>() {
  /**
   * Each name's position here is the selectName index matched by the when branches below, and any
   * other name yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "status", "blocked",
      "expired", "nome", "name", "dias_restantes", "plano_vencido_em", "error", "message")

  /**
   * The object type is used rather than the primitive, so a JSON null decodes to null instead of
   * failing; success, blocked and expired share this adapter.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "status")

  /**
   * Also the boxed type, to match the nullable Int parameter dias_restantes.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "dias_restantes")

  /**
   * Filled on the first partial object and reused afterwards; a race between threads only repeats
   * the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<CheckStatusResponse>? = null

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("CheckStatusResponse").append(')') }

  public override fun fromJson(reader: JsonReader): CheckStatusResponse = reader.run {
    // Bit i (0x1 up to 0x200) stands for the i-th key in options; it starts set and is cleared
    // once that key is read.
    var _mask0 = -1
    var success: Boolean? = null
    var status: String? = null
    var blocked: Boolean? = null
    var expired: Boolean? = null
    var nome: String? = null
    var name: String? = null
    var dias_restantes: Int? = null
    var plano_vencido_em: String? = null
    var error: String? = null
    var message: String? = null
    beginObject()
    while (hasNext()) {
      // A repeated key overwrites the earlier value, and its bit is already clear.
      when (selectName(options)) {
        0 -> {
          success = nullableBooleanAdapter.fromJson(this)
          _mask0 = _mask0 and 0x1.inv()
        }
        1 -> {
          status = nullableStringAdapter.fromJson(this)
          _mask0 = _mask0 and 0x2.inv()
        }
        2 -> {
          blocked = nullableBooleanAdapter.fromJson(this)
          _mask0 = _mask0 and 0x4.inv()
        }
        3 -> {
          expired = nullableBooleanAdapter.fromJson(this)
          _mask0 = _mask0 and 0x8.inv()
        }
        4 -> {
          nome = nullableStringAdapter.fromJson(this)
          _mask0 = _mask0 and 0x10.inv()
        }
        5 -> {
          name = nullableStringAdapter.fromJson(this)
          _mask0 = _mask0 and 0x20.inv()
        }
        6 -> {
          dias_restantes = nullableIntAdapter.fromJson(this)
          _mask0 = _mask0 and 0x40.inv()
        }
        7 -> {
          plano_vencido_em = nullableStringAdapter.fromJson(this)
          _mask0 = _mask0 and 0x80.inv()
        }
        8 -> {
          error = nullableStringAdapter.fromJson(this)
          _mask0 = _mask0 and 0x100.inv()
        }
        9 -> {
          message = nullableStringAdapter.fromJson(this)
          _mask0 = _mask0 and 0x200.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    // -1024 is -1 with the ten low bits cleared. Example: a body holding only status and nome
    // gives -1 - 0x2 - 0x10 = -19, so the constructor path runs.
    if (_mask0 == -1024) {
      return@run CheckStatusResponse(
        success = success,
        status = status,
        blocked = blocked,
        expired = expired,
        nome = nome,
        name = name,
        dias_restantes = dias_restantes,
        plano_vencido_em = plano_vencido_em,
        error = error,
        message = message
      )
    } else {
      // Boxed types stand for the nullable properties and a primitive int for the mask, matching
      // the parameter list of the defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CheckStatusResponse> =
          this@CheckStatusResponseJsonAdapter.constructorRef ?:
          CheckStatusResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
          String::class.java, String::class.java, Int::class.javaObjectType, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this@CheckStatusResponseJsonAdapter.constructorRef = it }
      // Arguments follow declaration order, then the mask whose set bits select defaults, then
      // null for the marker.
      return@run localConstructor.newInstance(
          success,
          status,
          blocked,
          expired,
          nome,
          name,
          dias_restantes,
          plano_vencido_em,
          error,
          message,
          _mask0,
          null
          )
    }
  }

  /**
   * Nulls are handed to the adapters, so whether null-valued names get written depends on the
   * writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: CheckStatusResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("blocked")
    nullableBooleanAdapter.toJson(writer, value_.blocked)
    writer.name("expired")
    nullableBooleanAdapter.toJson(writer, value_.expired)
    writer.name("nome")
    nullableStringAdapter.toJson(writer, value_.nome)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("dias_restantes")
    nullableIntAdapter.toJson(writer, value_.dias_restantes)
    writer.name("plano_vencido_em")
    nullableStringAdapter.toJson(writer, value_.plano_vencido_em)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
