/*
 * Reads and writes ActivateCouponResponse as a JSON object with the keys success, message, erro
 * and data. Each value goes through an adapter taken from the shared Moshi instance, and data goes
 * through the ActivateCouponResult adapter. fromJson skips unknown keys and records in a bit mask
 * which known keys appeared. It then builds the object through the primary constructor or through
 * a cached reflective constructor that lets the class defaults fill absent keys.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ActivateCouponResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ActivateCouponResponse>() {
    /**
     * The position of each name is the index that selectName returns, so this order must match the
     * when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "erro",
        "data")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    private val nullableActivateCouponResultAdapter:
            JsonAdapter<ActivateCouponResult?> = moshi.adapter(ActivateCouponResult::class.java,
        emptySet(), "data")

    public override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("ActivateCouponResponse").append(')')
    }

    @Volatile
    private var constructorRef: Constructor<ActivateCouponResponse>? = null

    public override fun fromJson(reader: JsonReader): ActivateCouponResponse {
        // This value is never used when the key is absent, because its mask bit stays set and the
        // class default applies instead.
        var success: Boolean? = false
        var message: String? = null
        var erro: String? = null
        var data: ActivateCouponResult? = null
        // Every bit starts set, and each recognised key clears its own bit (success bit 0, message
        // 1, erro 2, data 3), so a bit still set after the loop marks a missing key.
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
                    // A JSON null is rejected here because success must end up as a non-null
                    // Boolean.
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                            "success", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    erro = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    data = nullableActivateCouponResultAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // Clearing all four low bits from -1 gives 0xfffffff0; if only success and data arrive,
        // the mask is 0xfffffff6, so message and erro take their defaults.
        if (mask0 == 0xfffffff0.toInt()) {
            // All fields were present, so the primary constructor can be used directly.
            return ActivateCouponResponse(success = success as Boolean, message = message, erro = erro,
                data = data)
        }
        // The constructor that takes the mask and a marker is looked up once and then reused, and
        // @Volatile makes the stored reference visible across threads.
        val localConstructor: Constructor<ActivateCouponResponse> = constructorRef ?:
                ActivateCouponResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                String::class.java, String::class.java, ActivateCouponResult::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it
                }
        return localConstructor.newInstance(success, message, erro, data, mask0, null)
    }

    public override fun toJson(writer: JsonWriter, value_: ActivateCouponResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("erro")
        nullableStringAdapter.toJson(writer, value_.erro)
        writer.name("data")
        nullableActivateCouponResultAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
