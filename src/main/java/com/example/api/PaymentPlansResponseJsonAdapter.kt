/*
 * Converts PaymentPlansResponse to and from a JSON object with the keys success, data, message and
 * erro. fromJson tracks the keys it read in a four-bit mask and calls the constructor directly
 * only when all four appeared; otherwise it invokes the cached defaults constructor so that absent
 * keys take the class defaults. The data list goes through a List adapter that the Moshi instance
 * builds for PaymentPlanItem elements.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PaymentPlansResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PaymentPlansResponse>() {
    /**
     * Indices 0 to 3 match the when cases in fromJson and bits 0x1 to 0x8 of mask0.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "data", "message",
        "erro")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "success")

    private val nullableListOfPaymentPlanItemAdapter:
            JsonAdapter<List<PaymentPlanItem>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, PaymentPlanItem::class.java),
            emptySet(), "data")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<PaymentPlansResponse>? = null

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("PaymentPlansResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): PaymentPlansResponse {
        // The initial false only matters if the key appears; when it is absent, bit 0 stays set
        // and the defaults constructor supplies the class default instead.
        var success: Boolean? = false
        var data: List<PaymentPlanItem>? = null
        var message: String? = null
        var erro: String? = null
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
                    // A JSON null for success ends parsing with an exception rather than falling
                    // back to false, because the property is a non-null Boolean.
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                            "success", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    data = nullableListOfPaymentPlanItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    erro = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
            }
        }
        reader.endObject()
        // The four low bits are all cleared here, so the !! cannot fail, since success is only
        // ever assigned non-null values. Example: {"success":true} alone gives mask0 0xFFFFFFFE,
        // so the else branch runs and data, message and erro take their defaults.
        if (mask0 == 0xFFFFFFF0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PaymentPlansResponse(
                success = success!!,
                data = data,
                message = message,
                erro = erro
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<PaymentPlansResponse> = constructorRef ?:
                PaymentPlansResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                        List::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    // Later calls reuse the constructor found above, whose parameter list ends
                    // with an int mask and the DefaultConstructorMarker type.
                    constructorRef = it
                }
            return localConstructor.newInstance(
                success,
                data,
                message,
                erro,
                mask0,
    /* DefaultConstructorMarker */ null)
        }
    }

    /**
     * A null value throws instead of producing JSON null, and the writer's serializeNulls setting
     * decides whether names with null values are kept.
     */
    override fun toJson(writer: JsonWriter, value_: PaymentPlansResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("data")
        nullableListOfPaymentPlanItemAdapter.toJson(writer, value_.data)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("erro")
        nullableStringAdapter.toJson(writer, value_.erro)
        writer.endObject()
    }
}
