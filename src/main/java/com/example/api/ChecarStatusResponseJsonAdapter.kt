/*
 * Converts ChecarStatusResponse to and from JSON with the keys success, status, pago and message.
 * fromJson clears one mask bit for each key it sees. When all four keys appear, it calls the
 * constructor directly. Otherwise it passes the values and the mask to a cached reflective
 * default-argument constructor, so missing keys take the class defaults. toJson writes the four
 * names in a fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Adapter de Moshi para ChecarStatusResponse.
 */
class ChecarStatusResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChecarStatusResponse>() {
    /**
     * Positions 0 to 3 in this list match the when branches and mask bits 0 to 3 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "status",
        "pago",
        "message"
    )

    /**
     * Both success and pago use this adapter.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "status")

    /**
     * Filled on the first incomplete object and reused for every later one.
     */
    @Volatile
    private var constructorRef: Constructor<ChecarStatusResponse>? = null

    override fun fromJson(reader: JsonReader): ChecarStatusResponse {
        // The false start values only matter when a key is missing. In that case the matching mask
        // bit stays set, and the constructor substitutes the class default instead.
        var success: Boolean? = false
        var status: String? = null
        var pago: Boolean? = false
        var message: String? = null

        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { // success
                    success = booleanAdapter.fromJson(reader)
                    // An explicit JSON null for a Boolean is rejected rather than replaced with
                    // the default.
                    if (success == null) {
                        throw Util.unexpectedNull("success", "success", reader)
                    }
                    mask = mask and (1 shl 0).inv()
                }
                1 -> { // status
                    status = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 1).inv()
                }
                2 -> { // pago
                    pago = booleanAdapter.fromJson(reader)
                    if (pago == null) {
                        throw Util.unexpectedNull("pago", "pago", reader)
                    }
                    mask = mask and (1 shl 2).inv()
                }
                3 -> { // message
                    message = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 3).inv()
                }
                -1 -> { // nome desconhecido
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -16 has bits 0 to 3 cleared, so all four keys appeared. A duplicated key clears the same
        // bit again and the last value wins.
        if (mask == -16) {
            // todos campos presentes
            return ChecarStatusResponse(
                success = success!!,
                status = status,
                pago = pago!!,
                message = message
            )
        }

        // Caso falte algum campo, usa o construtor que aplica os valores padrão
        val ctor = constructorRef ?: ChecarStatusResponse::class.java.let {
            // The parameter types follow the property order, then come the int mask and the marker
            // type Kotlin adds to default-argument constructors.
            val c = it.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = c
            c
        }

        val args = arrayOfNulls<Any>(6).apply {
            this[0] = success
            this[1] = status
            this[2] = pago
            this[3] = message
        }
        // Example: JSON with only success and pago gives mask -1 & ~1 & ~4 = -6. Bits 1 and 3 stay
        // set, so status and message get their null defaults.
        return ctor.newInstance(args[0], args[1], args[2], args[3], mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: ChecarStatusResponse?) {
        // This adapter rejects a null value itself; callers that need to write null wrap it with
        // nullSafe().
        val v = value_ ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, v.success)
        writer.name("status")
        nullableStringAdapter.toJson(writer, v.status)
        writer.name("pago")
        booleanAdapter.toJson(writer, v.pago)
        writer.name("message")
        nullableStringAdapter.toJson(writer, v.message)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ChecarStatusResponse)"
}
