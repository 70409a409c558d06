/*
 * Converts CouponValidateRequest to and from a JSON object with the keys code and codigo, using
 * one nullable string adapter for both values. fromJson clears a bit for each key it reads and
 * skips unknown keys. It calls the constructor directly when both keys were present, and otherwise
 * goes through a cached default-argument constructor. toJson always writes both keys.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CouponValidateRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CouponValidateRequest>() {
    /**
     * The capacity 43 is the exact length of the result: 21 for the prefix, 21 for the type name
     * and 1 for the parenthesis.
     */
    public override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("CouponValidateRequest").append(')')
    }

    private val options: JsonReader.Options = JsonReader.Options.of("code", "codigo")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "code")

    @Volatile
    private var constructorRef: Constructor<CouponValidateRequest>? = null

    override fun fromJson(reader: JsonReader): CouponValidateRequest {
        var code: String? = null
        var codigo: String? = null
        // Bit 0 marks code and bit 1 marks codigo; each bit is cleared only when its key appears,
        // even with a null value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1).inv()
                }
                1 -> {
                    codigo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2).inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFFC is the complement of 3, meaning both keys were read. For {"code":"A"} the
        // mask is 0xFFFFFFFE, so codigo falls back to its default through reflection.
        if (mask0 == 0xFFFFFFFC.toInt()) {
            return CouponValidateRequest(
                code = code,
                codigo = codigo
            )
        } else {
             var localConstructor = constructorRef
             // The default-argument constructor is looked up once and stored in the volatile
             // field; concurrent first calls may both look it up.
             if (localConstructor == null) {
                 localConstructor = CouponValidateRequest::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                 )
                 constructorRef = localConstructor
             }
             return localConstructor.newInstance(code, codigo, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CouponValidateRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)
        writer.name("codigo")
        nullableStringAdapter.toJson(writer, value_.codigo)
        writer.endObject()
    }
}
