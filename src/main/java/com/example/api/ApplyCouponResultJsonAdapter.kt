/*
 * Converts ApplyCouponResult to and from JSON with Moshi. Three properties share one nullable
 * String adapter, and "valor" uses a nullable Double adapter. fromJson tracks present members in a
 * bit mask and uses the plain constructor only when all four arrived; otherwise it calls the
 * cached reflective defaults constructor. No member is required, and toJson writes all four,
 * including nulls.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ApplyCouponResultJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ApplyCouponResult>() {
  private val options: JsonReader.Options = JsonReader.Options.of("codigo", "tipo", "valor",
      "mensagem")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "codigo")

  /**
   * javaObjectType gives the boxed Double, so a JSON null reads as null instead of failing as a
   * primitive double would.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "valor")

  @Volatile
  private var constructorRef: Constructor<ApplyCouponResult>? = null

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ApplyCouponResult").append(')') }

  public override fun fromJson(reader: JsonReader): ApplyCouponResult {
    var codigo: String? = null
    var tipo: String? = null
    var valor: Double? = null
    var mensagem: String? = null
    // Bit 0 is codigo, bit 1 tipo, bit 2 valor and bit 3 mensagem, and a present member clears its
    // bit. For example, {"codigo":"X","valor":5} leaves 0xfffffffa, so tipo and mensagem take
    // their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          codigo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          tipo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          valor = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          mensagem = nullableStringAdapter.fromJson(reader)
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
    // Only all four bits cleared gives 0xfffffff0; any omitted member routes to the reflective
    // path below, whose constructor lookup is stored in constructorRef after first use.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ApplyCouponResult(
        codigo = codigo,
        tipo = tipo,
        valor = valor,
        mensagem = mensagem
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ApplyCouponResult> = this.constructorRef ?:
          ApplyCouponResult::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Double::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments for omitted members are ignored, because the set bits in mask0 make the
      // constructor apply defaults; null fills the marker slot.
      return localConstructor.newInstance(
        codigo,
        tipo,
        valor,
        mensagem,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ApplyCouponResult?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("codigo")
    nullableStringAdapter.toJson(writer, value_.codigo)
    writer.name("tipo")
    nullableStringAdapter.toJson(writer, value_.tipo)
    writer.name("valor")
    nullableDoubleAdapter.toJson(writer, value_.valor)
    writer.name("mensagem")
    nullableStringAdapter.toJson(writer, value_.mensagem)
    writer.endObject()
  }
}
