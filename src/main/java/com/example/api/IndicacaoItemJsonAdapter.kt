/*
 * Reads and writes IndicacaoItem as a JSON object with the keys id, nome, status, dias and data.
 * fromJson streams the object and keeps each recognised value in a local. It also records in a bit
 * mask which keys appeared. If all five appeared it calls the primary constructor; otherwise it
 * uses a cached reflective constructor that fills the rest from Kotlin defaults. toJson writes the
 * five keys in a fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IndicacaoItemJsonAdapter(moshi: Moshi) : JsonAdapter<IndicacaoItem>() {

    /**
     * Index order here must match the when branches in fromJson: selectName returns 0 for id
     * through 4 for data, and -1 for any other key.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "nome", "status", "dias", "data")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "nome")

    @Volatile
    private var constructorRef: Constructor<IndicacaoItem>? = null

    override fun toString(): String = "GeneratedJsonAdapter(IndicacaoItem)"

    override fun fromJson(reader: JsonReader): IndicacaoItem {

        var id: Int? = null
        var nome: String? = null
        var status: String? = null
        var dias: Int? = null
        var data: String? = null

        // Starts with every bit set, and each key read clears its bit, from id 0x1 up to data
        // 0x10. A key with a JSON null still clears its bit, and a repeated key just overwrites
        // the local.
        var mask0 = -1

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {

                0 -> {
                    id = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    nome = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }

                3 -> {
                    dias = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }

                4 -> {
                    data = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Clearing bits 0 to 4 of -1 leaves -32, so this holds only when all five keys were read.
        // For example, reading only id and nome gives -4. Its set bits 0x4, 0x8 and 0x10 make
        // status, dias and data take their defaults below.
        if (mask0 == -32) {
            return IndicacaoItem(id, nome, status, dias, data)
        }

        // Properties absent from the JSON take their defaults through the synthetic constructor.
        val localConstructor: Constructor<IndicacaoItem> = constructorRef
            ?: IndicacaoItem::class.java.getDeclaredConstructor(
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

        return localConstructor.newInstance(id, nome, status, dias, data, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: IndicacaoItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)

        writer.name("nome")
        nullableStringAdapter.toJson(writer, value_.nome)

        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)

        writer.name("dias")
        nullableIntAdapter.toJson(writer, value_.dias)

        writer.name("data")
        nullableStringAdapter.toJson(writer, value_.data)

        writer.endObject()
    }
}
