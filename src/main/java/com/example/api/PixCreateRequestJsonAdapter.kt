/*
 * Converts PixCreateRequest to and from JSON, with email and valor required and the other four
 * keys optional. fromJson rejects a missing or null email or valor and records in a bit mask which
 * optional keys appeared. It then calls the primary constructor if all four optional keys
 * appeared, and otherwise the cached Kotlin defaults constructor, so any absent optional key takes
 * its null default.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PixCreateRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PixCreateRequest>() {
  /**
   * Indexes 0 and 1 are the required keys. Indexes 2 to 5 match mask bits 0x4 to 0x20 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("email", "valor", "plano_nome",
      "plano_id", "cliente_nome", "cliente_id")

  /**
   * Three adapters cover the three kinds of property: non-null String, primitive double, and
   * nullable String, which the four optional keys share.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "valor")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "plano_nome")

  @Volatile
  private var constructorRef: Constructor<PixCreateRequest>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PixCreateRequest").append(')') }

  @OptIn(ExperimentalStdlibApi::class)
  override fun fromJson(reader: JsonReader): PixCreateRequest {
    var email: String? = null
    var valor: Double? = null
    var plano_nome: String? = null
    var plano_id: String? = null
    var cliente_nome: String? = null
    var cliente_id: String? = null
    // Only optional keys clear bits, so bits 0 and 1 always stay set. email and valor have no
    // defaults and are checked for presence separately.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          email = stringAdapter.fromJson(reader)
          // An explicit JSON null for a required key throws unexpectedNull at once. An absent key
          // is caught after the loop by missingProperty.
          if (email == null) {
            throw Util.unexpectedNull("email", "email", reader)
          }
        }
        1 -> {
          valor = doubleAdapter.fromJson(reader)
          if (valor == null) {
            throw Util.unexpectedNull("valor", "valor", reader)
          }
        }
        2 -> {
          plano_nome = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          plano_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          cliente_nome = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          cliente_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc3 is all bits set except 0x3c, the four optional bits. Example: if only plano_id is
    // present, mask0 is 0xFFFFFFF7, which does not match, so the reflective path runs and the
    // other three fields take their null defaults.
    if (mask0 == 0xffffffc3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PixCreateRequest(
          email = email ?: throw Util.missingProperty("email", "email", reader),
          valor = valor ?: throw Util.missingProperty("valor", "valor", reader),
          plano_nome = plano_nome,
          plano_id = plano_id,
          cliente_nome = cliente_nome,
          cliente_id = cliente_id
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor marker
      val localConstructor: Constructor<PixCreateRequest> = this.constructorRef ?:
          PixCreateRequest::class.java.getDeclaredConstructor(String::class.java,
          Double::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Required values are checked before the reflective call, so a missing email or valor throws
      // missingProperty on this path too. mask0 then tells the constructor which of the four
      // optional arguments to replace with their defaults.
      val localResult: PixCreateRequest = localConstructor.newInstance(
          email ?: throw Util.missingProperty("email", "email", reader),
          valor ?: throw Util.missingProperty("valor", "valor", reader),
          plano_nome,
          plano_id,
          cliente_nome,
          cliente_id,
          mask0,
          /* DefaultConstructorMarker */ null)
      return localResult
    }
  }

  /**
   * Always writes all six names in the order of the options list, and valor is written as a number
   * through the double adapter.
   */
  override fun toJson(writer: JsonWriter, value_: PixCreateRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("valor")
    doubleAdapter.toJson(writer, value_.valor)
    writer.name("plano_nome")
    nullableStringAdapter.toJson(writer, value_.plano_nome)
    writer.name("plano_id")
    nullableStringAdapter.toJson(writer, value_.plano_id)
    writer.name("cliente_nome")
    nullableStringAdapter.toJson(writer, value_.cliente_nome)
    writer.name("cliente_id")
    nullableStringAdapter.toJson(writer, value_.cliente_id)
    writer.endObject()
  }
}
