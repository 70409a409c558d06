/*
 * Converts BonusDetalhes to and from a JSON object with five optional keys, using one Boolean and
 * one Int adapter obtained from Moshi at construction. fromJson stores each recognized value and
 * clears that key's bit in a mask. When every key appeared it calls the plain constructor;
 * otherwise it calls a cached reflective constructor that is given the mask, so absent fields take
 * their defaults. toJson writes all five keys in a fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BonusDetalhesJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BonusDetalhes>() {
  /**
   * Order matters: selectName returns the index of the matched name, and that index is also the
   * field's mask bit (ok is 0, dias_indicado is 4).
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "indicador_id",
      "indicado_id", "dias_indicador", "dias_indicado")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "ok")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "indicador_id")

  /**
   * Set on the first fromJson call that needs defaults and reused after that; concurrent first
   * calls may each look it up, and the last write is kept.
   */
  @Volatile
  private var constructorRef: Constructor<BonusDetalhes>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"BonusDetalhes"})"

  override fun fromJson(reader: JsonReader): BonusDetalhes {
    var ok: Boolean? = null
    var indicador_id: Int? = null
    var indicado_id: Int? = null
    var dias_indicador: Int? = null
    var dias_indicado: Int? = null
    // Starts with every bit set; a bit that is still set means its key never appeared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Keys not in options are dropped together with their values.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          ok = nullableBooleanAdapter.fromJson(reader)
          // The bit is cleared even when the JSON value is null, so an explicit null replaces the
          // default rather than falling back to it; a repeated key just overwrites the earlier
          // value.
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          indicador_id = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          indicado_id = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          dias_indicador = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          dias_indicado = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
      }
    }
    reader.endObject()
    // This value is -1 with only bits 0 to 4 cleared, meaning all five keys were seen. Example:
    // {"ok":true,"dias_indicado":3} clears bits 0 and 4, leaving 0xffffffee, so the else branch
    // runs with bits 1 to 3 still set.
    if (mask0 == 0xffffffe0.toInt()) {
      return BonusDetalhes(
        ok = ok,
        indicador_id = indicador_id,
        indicado_id = indicado_id,
        dias_indicador = dias_indicador,
        dias_indicado = dias_indicado,
      )
    } else {
      // Looks up the constructor that takes the five values, an int mask and
      // Util.DEFAULT_CONSTRUCTOR_MARKER, which is the shape Kotlin emits for default arguments;
      // the trailing null fills the marker slot.
      val localConstructor: Constructor<BonusDetalhes> = this.constructorRef ?:
          BonusDetalhes::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          ok,
          indicador_id,
          indicado_id,
          dias_indicador,
          dias_indicado,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: BonusDetalhes?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Null fields are still passed to the adapter; whether they appear in the output depends on
    // the writer's serializeNulls setting.
    writer.name("ok")
    nullableBooleanAdapter.toJson(writer, value_.ok)
    writer.name("indicador_id")
    nullableIntAdapter.toJson(writer, value_.indicador_id)
    writer.name("indicado_id")
    nullableIntAdapter.toJson(writer, value_.indicado_id)
    writer.name("dias_indicador")
    nullableIntAdapter.toJson(writer, value_.dias_indicador)
    writer.name("dias_indicado")
    nullableIntAdapter.toJson(writer, value_.dias_indicado)
    writer.endObject()
  }
}
