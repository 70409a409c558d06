/*
 * Converts CouponResponse to and from a JSON object with the keys success, data and erro, passing
 * each value to an adapter taken from the Moshi instance. fromJson records in a bitmask which keys
 * it has seen. When all three keys were read, it calls the constructor directly. Otherwise it uses
 * a cached reflective constructor that fills in the declared defaults for the missing keys. toJson
 * writes all three keys in a fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CouponResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CouponResponse>() {
    /**
     * The capacity 36 is the exact length of the result: 21 characters for the prefix, 14 for the
     * type name and 1 for the closing parenthesis.
     */
    public override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("CouponResponse").append(')')
    }

    /**
     * selectName below returns the position of a key in this list, so reordering the list changes
     * which branch handles each key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "data", "erro")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
        emptySet(), "success")

    private val nullableListOfCouponDataAdapter: JsonAdapter<List<CouponData>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, CouponData::class.java),
        emptySet(), "data")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "erro")

    @Volatile
    private var constructorRef: Constructor<CouponResponse>? = null

    override fun fromJson(reader: JsonReader): CouponResponse {
        var success: Boolean? = false
        var data: List<CouponData>? = null
        var erro: String? = null
        // mask0 starts with every bit set, and each known key clears its own bit: bit 0 for
        // success, bit 1 for data and bit 2 for erro. If a key is repeated, the later value
        // replaces the earlier one.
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
                    success = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("success", "success", reader)
                    mask0 = mask0 and (1).inv()
                }
                1 -> {
                    data = nullableListOfCouponDataAdapter.fromJson(reader)
                    mask0 = mask0 and (2).inv()
                }
                2 -> {
                    erro = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4).inv()
                }
            }
        }
        reader.endObject()
        // With all three bits cleared, mask0 is the complement of 7, which is 0xFFFFFFF8. For
        // {"success":true} only bit 0 is cleared, giving 0xFFFFFFFE, so data and erro take their
        // defaults through reflection.
        if (mask0 == 0xFFFFFFF8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return CouponResponse(
                success = success!!,
                data = data,
                erro = erro
            )
        } else {
             // Reflection with default parameters
             var localConstructor = constructorRef
             // The Kotlin default-argument constructor takes the mask as an int, followed by a
             // marker passed as null. The constructor is looked up once and cached; concurrent
             // first calls may each perform the lookup.
             if (localConstructor == null) {
                 localConstructor = CouponResponse::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType,
                    List::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                 )
                 constructorRef = localConstructor
             }
             return localConstructor.newInstance(success, data, erro, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CouponResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("data")
        nullableListOfCouponDataAdapter.toJson(writer, value_.data)
        writer.name("erro")
        nullableStringAdapter.toJson(writer, value_.erro)
        writer.endObject()
    }
}
