/*
 * Converts a JSON object with keys registrado, bonus_aplicado and bonus_detalhes to and from
 * StatsPlaybackData. fromJson reads each known key through its delegate adapter and records in a
 * bitmask which keys appeared. It then calls the plain constructor if all three appeared, or the
 * cached reflective defaults constructor if any did not. toJson writes the three keys in a fixed
 * order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StatsPlaybackDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StatsPlaybackData>() {
    /**
     * selectName returns the index of the key in this list, so 0, 1 and 2 must match the when
     * branches in fromJson; any other key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("registrado",
            "bonus_aplicado",
            "bonus_detalhes")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "registrado")

    private val nullableBonusDetalhesAdapter: JsonAdapter<BonusDetalhes?> =
            moshi.adapter(BonusDetalhes::class.java, emptySet(), "bonus_detalhes")

    /**
     * Looked up on the first slow-path parse and then reused; concurrent first calls may each look
     * it up and store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<StatsPlaybackData>? = null

    /**
     * Capacity 39 is the exact length: 21 for the prefix, 17 for the type name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("StatsPlaybackData").append(')')
        }

    override fun fromJson(reader: JsonReader): StatsPlaybackData {
        var registrado: Boolean? = null
        var bonus_aplicado: Boolean? = null
        var bonus_detalhes: BonusDetalhes? = null
        // Starts with every bit set; each key seen clears its bit, so a bit still set marks a
        // parameter that takes its declared default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    registrado = nullableBooleanAdapter.fromJson(reader)
                    // An explicit JSON null also clears the bit, so the field becomes null rather
                    // than its default; a repeated key overwrites the earlier value.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    bonus_aplicado = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    bonus_detalhes = nullableBonusDetalhesAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means bits 0 to 2 are clear, so all three keys were present; with only
        // registrado present the mask is 0xfffffffe and the slow path runs.
        return if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, so call the ordinary
            // constructor.
            StatsPlaybackData(
                    registrado = registrado,
                    bonus_aplicado = bonus_aplicado,
                    bonus_detalhes = bonus_detalhes
            )
        } else {
            // Take the slow path for constructor invocation with some default parameters.
            val localConstructor = constructorRef ?:
                kotlin.run {
                    // Types must follow the declared parameter order, then the int mask and the
                    // marker, or getDeclaredConstructor throws.
                    val cs = arrayOf(Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                            BonusDetalhes::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
                    StatsPlaybackData::class.java.getDeclaredConstructor(*cs)
                        .also { constructorRef = it }
                }
            // Call the synthetic defaults constructor.
            localConstructor.newInstance(registrado, bonus_aplicado, bonus_detalhes, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: StatsPlaybackData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null fields are still handed to the delegates; whether a null pair is emitted depends on
        // the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("registrado")
        nullableBooleanAdapter.toJson(writer, value_.registrado)
        writer.name("bonus_aplicado")
        nullableBooleanAdapter.toJson(writer, value_.bonus_aplicado)
        writer.name("bonus_detalhes")
        nullableBonusDetalhesAdapter.toJson(writer, value_.bonus_detalhes)
        writer.endObject()
    }
}
