/*
 * Converts ActivateCouponResult to and from a JSON object with the keys data_inicio, data_fim and
 * dias. The first two keys use a nullable String adapter and dias uses a nullable Int adapter.
 * fromJson skips unknown keys and tracks which known keys appeared in a bit mask. It uses the
 * primary constructor when all three keys appeared and a cached defaults constructor otherwise.
 * toJson always writes all three keys in that same order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ActivateCouponResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ActivateCouponResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data_inicio", "data_fim",
        "dias")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "data_inicio")

    /**
     * The boxed Integer type lets a JSON null for dias be read as null instead of being rejected.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "dias")

    public override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("ActivateCouponResult").append(')')
    }

    @Volatile
    private var constructorRef: Constructor<ActivateCouponResult>? = null

    public override fun fromJson(reader: JsonReader): ActivateCouponResult {
        var data_inicio: String? = null
        var data_fim: String? = null
        var dias: Int? = null
        // Bits 0, 1 and 2 stand for data_inicio, data_fim and dias, and a bit still set after the
        // loop marks an absent key.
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
                    data_inicio = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    data_fim = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    dias = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // With all three keys present the mask is 0xfffffff8, and with only dias it is 0xfffffffb;
        // every default here is null, so absent keys end up null just as an explicit JSON null
        // would.
        if (mask0 == 0xfffffff8.toInt()) {
            // All fields were present, so the primary constructor can be used directly.
            return ActivateCouponResult(data_inicio = data_inicio, data_fim = data_fim, dias = dias)
        }
        // The constructor is looked up on the first incomplete object and reused after that; its
        // trailing Int and marker parameters receive mask0 and null.
        val localConstructor: Constructor<ActivateCouponResult> = constructorRef ?:
                ActivateCouponResult::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it
                }
        return localConstructor.newInstance(data_inicio, data_fim, dias, mask0, null)
    }

    public override fun toJson(writer: JsonWriter, value_: ActivateCouponResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data_inicio")
        nullableStringAdapter.toJson(writer, value_.data_inicio)
        writer.name("data_fim")
        nullableStringAdapter.toJson(writer, value_.data_fim)
        writer.name("dias")
        nullableIntAdapter.toJson(writer, value_.dias)
        writer.endObject()
    }
}
