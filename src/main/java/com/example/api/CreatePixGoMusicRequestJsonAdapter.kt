/*
 * Reads and writes CreatePixGoMusicRequest as JSON through Moshi, using one String adapter for
 * nine properties and a Double adapter for amount. fromJson clears one mask bit per key it finds.
 * It then picks the primary constructor when all ten keys appeared. When any key is missing, it
 * uses the Kotlin defaults constructor instead, looked up once by reflection and cached. toJson
 * emits every property in the same order as the options list.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreatePixGoMusicRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CreatePixGoMusicRequest>() {
    /**
     * Position here equals the selectName result and the bit used below: clientId is 0 with bit
     * 0x1, codigo is 9 with bit 0x200.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "clientId", "clientName", "clientEmail", "plan", "amount",
        "plano_id", "valor", "email", "device_id", "codigo"
    )
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "clientId")
    /**
     * javaObjectType asks for the boxed java.lang.Double, matching the nullable amount property.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "amount")

    @Volatile
    private var constructorRef: Constructor<CreatePixGoMusicRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CreatePixGoMusicRequest)"

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): CreatePixGoMusicRequest {
        var clientId: String? = null
        var clientName: String? = null
        var clientEmail: String? = null
        var plan: String? = null
        var amount: Double? = null
        var plano_id: String? = null
        var valor: String? = null
        var email: String? = null
        var device_id: String? = null
        var codigo: String? = null
        // Each bit cleared marks a property that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped together with their values; a repeated key overwrites the
            // earlier value and leaves its bit cleared.
            when (reader.selectName(options)) {
                0 -> { clientId = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x1.inv() }
                1 -> { clientName = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x2.inv() }
                2 -> { clientEmail = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x4.inv() }
                3 -> { plan = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x8.inv() }
                4 -> { amount = nullableDoubleAdapter.fromJson(reader); mask0 = mask0 and 0x10.inv() }
                5 -> { plano_id = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x20.inv() }
                6 -> { valor = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x40.inv() }
                7 -> { email = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x80.inv() }
                8 -> { device_id = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x100.inv() }
                9 -> { codigo = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x200.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Ten cleared bits give -1 and not 0x3FF, which is -1024. If only amount was sent, mask0
        // is -1 and not 0x10, or -17, so the defaults constructor runs.
        return if (mask0 == -1024) {
            CreatePixGoMusicRequest(
                clientId, clientName, clientEmail, plan, amount,
                plano_id, valor, email, device_id, codigo
            )
        } else {
            // The parameter list is the ten property types, followed by the int mask and the
            // marker type of Kotlin's synthetic defaults constructor. It must match the data class
            // exactly, or the lookup throws NoSuchMethodException.
            val localConstructor = constructorRef
                ?: CreatePixGoMusicRequest::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, Double::class.javaObjectType,
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            // Every argument is a reference type, so a null for a missing key is accepted; the set
            // mask bits replace those nulls with the declared defaults, which are also null.
            localConstructor.newInstance(
                clientId, clientName, clientEmail, plan, amount,
                plano_id, valor, email, device_id, codigo, mask0, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CreatePixGoMusicRequest?) {
        // A null request throws here; it has to be wrapped with nullSafe to be written.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same fixed order as the options list.
        writer.beginObject()
        writer.name("clientId"); nullableStringAdapter.toJson(writer, value.clientId)
        writer.name("clientName"); nullableStringAdapter.toJson(writer, value.clientName)
        writer.name("clientEmail"); nullableStringAdapter.toJson(writer, value.clientEmail)
        writer.name("plan"); nullableStringAdapter.toJson(writer, value.plan)
        writer.name("amount"); nullableDoubleAdapter.toJson(writer, value.amount)
        writer.name("plano_id"); nullableStringAdapter.toJson(writer, value.plano_id)
        writer.name("valor"); nullableStringAdapter.toJson(writer, value.valor)
        writer.name("email"); nullableStringAdapter.toJson(writer, value.email)
        writer.name("device_id"); nullableStringAdapter.toJson(writer, value.device_id)
        writer.name("codigo"); nullableStringAdapter.toJson(writer, value.codigo)
        writer.endObject()
    }
}
