/*
 * Converts ValidateReferralResponse to and from JSON with Moshi, matching six JSON names to the
 * constructor's six parameters. fromJson reads names through one options table and records in a
 * bitmask which parameters were present. It then calls the constructor directly, or, when some
 * names were absent, calls the reflective default-argument constructor so the class's own defaults
 * fill the gaps. toJson writes all six names in the same order, passing nulls through to the
 * adapters.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ValidateReferralResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ValidateReferralResponse>() {
    /**
     * Capacity 46 is exactly the length of the result: 21 characters of prefix, 24 of class name
     * and the closing parenthesis.
     */
    public override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("ValidateReferralResponse").append(')')
        }

    /**
     * selectName returns the position of the matched name in this list, so this order fixes the
     * indices 0 to 5 used in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "valido",
        "indicador_nome", "indicador_codigo", "erro", "message")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "indicador_nome")

    @Volatile
    private var constructorRef: Constructor<ValidateReferralResponse>? = null

    public override fun fromJson(reader: JsonReader): ValidateReferralResponse {
        var success: Boolean? = null
        var valido: Boolean? = null
        var indicador_nome: String? = null
        var indicador_codigo: String? = null
        var erro: String? = null
        var message: String? = null
        // Bit i stays set while parameter i has not been read, and all 32 bits start set. For
        // example, input with only success and erro clears bits 0 and 4, leaving 0xffffffee, so
        // the other four parameters take their defaults. An explicit JSON null still clears the
        // bit, so that field becomes null rather than its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    success = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    valido = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    indicador_nome = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    indicador_codigo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    erro = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 is the starting mask with its low six bits cleared, so it is reached only
        // when every one of the six names was read.
        if (mask0 == 0xffffffc0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ValidateReferralResponse(
                success = success,
                valido = valido,
                indicador_nome = indicador_nome,
                indicador_codigo = indicador_codigo,
                erro = erro,
                message = message
            )
        }
        // There are unset parameters with defaults, so use the constructor that has default parameter handling
        val localConstructor: Constructor<ValidateReferralResponse> = this.constructorRef ?:
                ValidateReferralResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        // The mask goes in as the extra int argument, so each bit still set tells that constructor
        // to use the default for that parameter; the trailing null fills the marker parameter.
        return localConstructor.newInstance(
            success,
            valido,
            indicador_nome,
            indicador_codigo,
            erro,
            message,
            mask0,
            /* DefaultConstructorMarker */ null
        )
    }

    /**
     * Each field is handed to its adapter even when null, so every call writes all six names.
     */
    public override fun toJson(writer: JsonWriter, value_: ValidateReferralResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)

        writer.name("valido")
        nullableBooleanAdapter.toJson(writer, value_.valido)

        writer.name("indicador_nome")
        nullableStringAdapter.toJson(writer, value_.indicador_nome)

        writer.name("indicador_codigo")
        nullableStringAdapter.toJson(writer, value_.indicador_codigo)

        writer.name("erro")
        nullableStringAdapter.toJson(writer, value_.erro)

        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)

        writer.endObject()
    }
}
