/*
 * Converts MercadoPagoCreatePaymentResponse to and from JSON, and all six fields are optional.
 * fromJson matches each key against options by index, reads the value with a nullable Boolean or
 * String adapter from Moshi, and clears one bit in mask0 per key seen. When every key appeared it
 * calls the data class constructor directly. Otherwise it invokes the synthetic default-argument
 * constructor, looked up once and cached in constructorRef, so absent fields take their declared
 * null defaults. toJson writes all six keys in a fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A {@link JsonAdapter} for {@link MercadoPagoCreatePaymentResponse} using code generation.
 */
class MercadoPagoCreatePaymentResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MercadoPagoCreatePaymentResponse>() {
    /**
     * Positions in this list are the indexes that selectName returns and that the when branches
     * below rely on; reordering one without the other misroutes values.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success",
        "qr_code_base64",
        "qr_code",
        "init_point",
        "order_id",
        "message")
    /**
     * Uses the boxed Boolean type so that a JSON null maps to a null success instead of failing.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "qr_code_base64")

    /**
     * Filled on the first call that needs defaults and reused afterwards; Volatile publishes it to
     * other threads.
     */
    @Volatile
    private var constructorRef: Constructor<MercadoPagoCreatePaymentResponse>? = null
    
    override fun toString(): String {
        // 54 is the exact length: 21 for the prefix, 32 for the class name and 1 for the
        // parenthesis.
        return buildString(54) {
            append("GeneratedJsonAdapter(").append("MercadoPagoCreatePaymentResponse").append(')')
        }
    }

	override fun fromJson(reader: JsonReader): MercadoPagoCreatePaymentResponse {
        var successBoolean: Boolean? = null
        var qr_code_base64String: String? = null
        var qr_codeString: String? = null
        var init_pointString: String? = null
        var order_idString: String? = null
        var messageString: String? = null
        // Each key clears bit n for its options index n, success bit 0 through message bit 5; a
        // JSON null still counts as present.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are consumed whole, including nested objects or arrays, so
                    // extra fields in a reply do not break parsing.
                    reader.skipValue()
                }
                0 -> {
                    successBoolean = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    qr_code_base64String = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    qr_codeString = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    init_pointString = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    order_idString = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    messageString = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 means bits 0 to 5 are all cleared. Example: a reply with only success and
        // qr_code leaves mask0 at 0xfffffffa, with bits 1, 3, 4 and 5 still set, so the reflective
        // path runs.
        if (mask0 == 0xffffffc0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return MercadoPagoCreatePaymentResponse(
                success = successBoolean,
                qr_code_base64 = qr_code_base64String, qr_code = qr_codeString,
                init_point = init_pointString, order_id = order_idString,
                message = messageString)
        }
        // Parameter types must match the synthetic constructor exactly: the boxed Boolean, five
        // Strings, the primitive int mask, then the marker.
        val localConstructor: Constructor<MercadoPagoCreatePaymentResponse> =
            this.constructorRef ?:
                MercadoPagoCreatePaymentResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType,
                String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            successBoolean,
            qr_code_base64String,
            qr_codeString,
            init_pointString,
            order_idString,
            messageString,
            mask0,
            null
        )
    }

    /**
     * Every field is written, null ones included, through the nullable adapters; whether a null
     * field shows up in the output depends on the writer's null-serialization setting.
     */
    override fun toJson(writer: JsonWriter, value_: MercadoPagoCreatePaymentResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("qr_code_base64")
        nullableStringAdapter.toJson(writer, value_.qr_code_base64)
        writer.name("qr_code")
        nullableStringAdapter.toJson(writer, value_.qr_code)
        writer.name("init_point")
        nullableStringAdapter.toJson(writer, value_.init_point)
        writer.name("order_id")
        nullableStringAdapter.toJson(writer, value_.order_id)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
