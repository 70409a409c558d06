/*
 * Converts ChecarStatusRequest to and from a JSON object with the keys payment_id and codigo.
 * fromJson accepts the keys in any order and uses a bit mask to record whether codigo appeared. If
 * codigo appeared, it calls the primary constructor directly. If codigo was absent, it uses a
 * cached reflective default-argument constructor instead. toJson writes both keys back in a fixed
 * order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Adapter de Moshi para ChecarStatusRequest.
 */
class ChecarStatusRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChecarStatusRequest>() {

    /**
     * selectName returns the index of the matched key in this list, so the when branches in
     * fromJson must follow the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("payment_id", "codigo")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "payment_id")

    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "codigo")

    /**
     * fromJson fills this the first time an object lacks codigo. Concurrent first calls may each
     * look it up and store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ChecarStatusRequest>? = null

    override fun fromJson(reader: JsonReader): ChecarStatusRequest {
        var payment_id: String? = null
        var codigo: String? = null
        // Starts with every bit set, and clearing bit 1 records that codigo was present. Reading
        // payment_id clears no bit.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    payment_id = stringAdapter.fromJson(reader)
                    // An explicit JSON null for payment_id fails here instead of being stored in
                    // the object.
                    if (payment_id == null) {
                        throw Util.unexpectedNull("payment_id", "payment_id", reader)
                    }
                }
                1 -> {
                    codigo = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 1).inv()
                }
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Todos os campos com valor padrão foram lidos
        if (mask == -3) {
            // Reached only when mask is -3, the value with just bit 1 cleared, meaning codigo was
            // read.
            return ChecarStatusRequest(
                payment_id ?: throw Util.missingProperty("payment_id", "payment_id", reader),
                codigo
            )
        }

        val ctor = constructorRef ?: ChecarStatusRequest::class.java.let {
            val c = it.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = c
            c
        }

        // This check runs after the constructor lookup, so an object missing payment_id still
        // caches the constructor before it fails.
        if (payment_id == null) {
            throw Util.missingProperty("payment_id", "payment_id", reader)
        }

        val args = arrayOfNulls<Any>(2).apply {
            this[0] = payment_id
            this[1] = codigo
        }

        // When codigo is absent the mask stays -1. Its set bit 1 tells the synthetic constructor
        // to apply ChecarStatusRequest's own codigo default, and the trailing null fills the
        // marker parameter.
        return ctor.newInstance(args[0], args[1], mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: ChecarStatusRequest?) {
        val v = value_ ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("payment_id")
        stringAdapter.toJson(writer, v.payment_id)
        // A null codigo is passed to the writer, and the writer's serializeNulls setting decides
        // whether the pair is emitted.
        writer.name("codigo")
        nullableStringAdapter.toJson(writer, v.codigo)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"ChecarStatusRequest"})"
}
