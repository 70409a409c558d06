/*
 * Reads and writes ValidateReferralRequest as a JSON object with one required string key, codigo.
 * Unknown keys are skipped, and a missing or null codigo raises an error.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ValidateReferralRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ValidateReferralRequest>() {

    /**
     * Index 0 of this list selects the codigo branch in fromJson.
     */
    private val options = JsonReader.Options.of("codigo")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "codigo")

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter(ValidateReferralRequest)")
    }

    override fun fromJson(reader: JsonReader): ValidateReferralRequest {
        var codigo: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for codigo is an error rather than an absent value, so
                    // unexpectedNull is thrown at once.
                    codigo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "codigo", "codigo", reader
                    )
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // A still-null codigo after the loop means the key never appeared, which missingProperty
        // reports; with a duplicate key, the last value wins.
        val _codigo = codigo ?: throw Util.missingProperty("codigo", "codigo", reader)
        return ValidateReferralRequest(codigo = _codigo)
    }

    override fun toJson(writer: JsonWriter, value: ValidateReferralRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("codigo")
        stringAdapter.toJson(writer, value.codigo)
        writer.endObject()
    }
}
