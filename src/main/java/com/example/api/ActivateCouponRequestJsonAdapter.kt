/*
 * Reads and writes ActivateCouponRequest as JSON with Moshi. fromJson matches each name to an
 * index, stores the value in a local, and clears a bit in mask0 for each optional property it
 * sees. If every optional property was present, it calls the normal constructor. Otherwise it
 * calls Kotlin's synthetic defaults constructor with the mask, so absent properties take their
 * declared defaults. toJson writes the ten names in a fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ActivateCouponRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ActivateCouponRequest>() {
    /**
     * The order of these names sets the indices that selectName returns, so it must match the
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "codigo", "code", "email", "user_email", "user_code",
        "device_id", "deviceId", "mac", "dispositivo", "modelo"
    )

    /**
     * The third argument is only the field name used in error messages; both adapters read
     * strings.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "codigo")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "code")

    /**
     * Volatile so that a constructor found on one thread is visible to others; two threads may
     * both look it up, and either result can be used.
     */
    @Volatile
    private var constructorRef: Constructor<ActivateCouponRequest>? = null

    /**
     * 43 is only the starting capacity of the builder.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("ActivateCouponRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): ActivateCouponRequest {
        var codigo: String? = null
        var code: String? = null
        var email: String? = null
        var user_email: String? = null
        var user_code: String? = null
        var device_id: String? = null
        var deviceId: String? = null
        var mac: String? = null
        var dispositivo: String? = null
        var modelo: String? = null
        // Each cleared bit marks an optional property that was present in the JSON
        var mask0 = -1

        // Indices 0 to 9 follow options; -1 means the name is not one of them.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for codigo is rejected here, while the other properties accept null.
                0 -> codigo = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("codigo", "codigo", reader)
                1 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    // Bit n stands for constructor parameter n; bit 0 belongs to codigo, which has
                    // no default, so the optional properties use bits 1 to 9.
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    user_email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    user_code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    device_id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    deviceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    mac = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    dispositivo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    modelo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                -1 -> {
                    // An unknown name and its whole value are skipped, so extra keys in the JSON
                    // are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Clearing bits 1 to 9 removes 0x3FE (1022) from -1, which leaves -1023; this is the value
        // only when all nine optional properties were seen.
        if (mask0 == -1023) {
            // All optional properties were present
            return ActivateCouponRequest(
                codigo = codigo ?: throw Util.missingProperty("codigo", "codigo", reader),
                code = code,
                email = email,
                user_email = user_email,
                user_code = user_code,
                device_id = device_id,
                deviceId = deviceId,
                mac = mac,
                dispositivo = dispositivo,
                modelo = modelo
            )
        }

        // Some properties were absent: use the synthetic defaults constructor
        val localConstructor: Constructor<ActivateCouponRequest> = this.constructorRef
            ?: ActivateCouponRequest::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

        // A bit that is still set tells the synthetic constructor to use that parameter's default.
        // For example, if only codigo and email arrive, mask0 is -1 with bit 2 cleared, which is
        // -5. The final null fills the marker parameter.
        return localConstructor.newInstance(
            codigo ?: throw Util.missingProperty("codigo", "codigo", reader),
            code,
            email,
            user_email,
            user_code,
            device_id,
            deviceId,
            mac,
            dispositivo,
            modelo,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: ActivateCouponRequest?) {
        // A null value cannot be written directly; wrapping the adapter with nullSafe() handles
        // null before this method is called.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each nullable property is passed to the writer even when it is null, so the writer's own
        // null settings decide what appears.
        writer.name("codigo")
        stringAdapter.toJson(writer, value_.codigo)
        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("user_email")
        nullableStringAdapter.toJson(writer, value_.user_email)
        writer.name("user_code")
        nullableStringAdapter.toJson(writer, value_.user_code)
        writer.name("device_id")
        nullableStringAdapter.toJson(writer, value_.device_id)
        writer.name("deviceId")
        nullableStringAdapter.toJson(writer, value_.deviceId)
        writer.name("mac")
        nullableStringAdapter.toJson(writer, value_.mac)
        writer.name("dispositivo")
        nullableStringAdapter.toJson(writer, value_.dispositivo)
        writer.name("modelo")
        nullableStringAdapter.toJson(writer, value_.modelo)
        writer.endObject()
    }
}
