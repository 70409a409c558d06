/*
 * Converts CreatePaymentOrderResponse to and from JSON through Moshi with explicit per-property
 * adapters. fromJson reads each known key, clears one bit of a mask per key found, and then calls
 * the primary constructor when all four keys appeared, or else the Kotlin defaults constructor,
 * which is looked up by reflection and cached. toJson writes the four properties in a fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreatePaymentOrderResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CreatePaymentOrderResponse>() {
    /**
     * The index of a name in this list is what selectName returns, so it must stay in step with
     * the when branches and the mask bits below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "data", "message", "erro")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "success")
    private val nullablePaymentOrderDataAdapter: JsonAdapter<PaymentOrderData?> =
        moshi.adapter(PaymentOrderData::class.java, emptySet(), "data")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    /**
     * Cached defaults constructor; volatile, so a lookup done by one thread is visible to the
     * others.
     */
    @Volatile
    private var constructorRef: Constructor<CreatePaymentOrderResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CreatePaymentOrderResponse)"

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): CreatePaymentOrderResponse {
        // Starts as false rather than null so the reflective call can unbox it into the primitive
        // parameter when the key is absent; the set mask bit then makes the declared default apply
        // instead.
        var success: Boolean? = false
        var data: PaymentOrderData? = null
        var message: String? = null
        var erro: String? = null
        // Each bit cleared marks a property that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { success = booleanAdapter.fromJson(reader)
                    // A JSON null for success fails here, because the property is a non-null
                    // Boolean.
                    if (success == null) throw Util.unexpectedNull("success", "success", reader)
                    mask0 = mask0 and 1.inv() }
                1 -> { data = nullablePaymentOrderDataAdapter.fromJson(reader); mask0 = mask0 and 2.inv() }
                2 -> { message = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 4.inv() }
                3 -> { erro = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 8.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Clearing all four low bits gives -1 and not 15, which is -16, meaning every key was
        // present. With only success in the JSON, mask0 is -2, so the else branch runs and bits 1
        // to 3 stay set.
        return if (mask0 == -16) {
            CreatePaymentOrderResponse(success!!, data, message, erro)
        } else {
            val localConstructor = constructorRef
                ?: CreatePaymentOrderResponse::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType, PaymentOrderData::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            // Set bits tell the defaults constructor which arguments to replace with declared
            // defaults; the trailing null fills the marker parameter.
            localConstructor.newInstance(success, data, message, erro, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: CreatePaymentOrderResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("data")
        nullablePaymentOrderDataAdapter.toJson(writer, value.data)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.name("erro")
        nullableStringAdapter.toJson(writer, value.erro)
        writer.endObject()
    }
}
