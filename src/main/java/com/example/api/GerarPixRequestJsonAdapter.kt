/*
 * Converts GerarPixRequest objects to and from JSON objects with six keys. fromJson reads values
 * into local variables and records in a bit mask whether email and user_email appeared. It then
 * builds the object either directly or through a defaults constructor found by reflection and
 * cached for later calls. toJson writes the six keys in a fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GerarPixRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GerarPixRequest>() {
  /**
   * selectName returns a key's position in this list, so the order here must match the when
   * branches in fromJson, where 0 is plano_id and 5 is codigo.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("plano_id", "valor", "email",
      "user_email", "device_id", "codigo")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "plano_id")

  /**
   * Used for email and user_email, where a JSON null is kept as null instead of being rejected.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "email")

  /**
   * Filled by the first fromJson that needs the defaults constructor; volatile so a reference
   * stored by one thread is seen by the others.
   */
  @Volatile
  private var constructorRef: Constructor<GerarPixRequest>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("GerarPixRequest").append(')')
    }

  override fun fromJson(reader: JsonReader): GerarPixRequest {
    var plano_id: String? = null
    var valor: String? = null
    var email: String? = null
    var user_email: String? = null
    var device_id: String? = null
    var codigo: String? = null
    // Every bit starts set; reading email clears bit 2 and reading user_email clears bit 3,
    // matching their parameter positions, and a bit left set tells the defaults constructor to use
    // that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a required string throws at once; a repeated key overwrites the earlier
        // value.
        0 -> plano_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("plano_id",
            "plano_id", reader)
        1 -> valor = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("valor", "valor",
            reader)
        2 -> {
          email = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even for an explicit JSON null, so null replaces the default
          // instead of falling back to it.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          user_email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> device_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device_id",
            "device_id", reader)
        5 -> codigo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("codigo", "codigo",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both optional keys were seen. For example, email alone gives -1 and 0xfffffffb = 0xfffffffb,
    // which fails this test.
    if (mask0 == 0xfffffff3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return GerarPixRequest(
          plano_id = plano_id ?: throw Util.missingProperty("plano_id", "plano_id", reader),
          valor = valor ?: throw Util.missingProperty("valor", "valor", reader),
          email = email,
          user_email = user_email,
          device_id = device_id ?: throw Util.missingProperty("device_id", "device_id", reader),
          codigo = codigo ?: throw Util.missingProperty("codigo", "codigo", reader)
      )
    }
    // Reflectively invoke the synthetic defaults constructor, then copy in all values from the mask.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<GerarPixRequest> = this.constructorRef ?:
        GerarPixRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // With mask 0xfffffffb, bit 3 is still set, so user_email gets its default; required keys that
    // never appeared throw missingProperty only after the whole object was read.
    return localConstructor.newInstance(
        plano_id ?: throw Util.missingProperty("plano_id", "plano_id", reader),
        valor ?: throw Util.missingProperty("valor", "valor", reader),
        email,
        user_email,
        device_id ?: throw Util.missingProperty("device_id", "device_id", reader),
        codigo ?: throw Util.missingProperty("codigo", "codigo", reader),
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: GerarPixRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All six names are written each time; whether null values are emitted depends on the writer's
    // serializeNulls setting.
    writer.beginObject()
    writer.name("plano_id")
    stringAdapter.toJson(writer, value_.plano_id)
    writer.name("valor")
    stringAdapter.toJson(writer, value_.valor)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("user_email")
    nullableStringAdapter.toJson(writer, value_.user_email)
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.device_id)
    writer.name("codigo")
    stringAdapter.toJson(writer, value_.codigo)
    writer.endObject()
  }
}
