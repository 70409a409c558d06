/*
 * Converts GenericResponse to and from JSON with Moshi. fromJson matches each key against the
 * options table by index, reads its value with one of five shared nullable adapters, and clears
 * that field's bit in a mask. At the end it builds the object through the plain constructor when
 * every key was seen, or else through Kotlin's default-argument constructor, which is found by
 * reflection once and then cached. toJson writes the fields back under the same thirteen names in
 * the same order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi JsonAdapter for GenericResponse.
 */
class GenericResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GenericResponse>() {
    /**
     * The index order here is what the when branches in fromJson rely on: position 0 is success
     * and 12 is avisos, so inserting a name shifts every later branch and mask bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success", "sucesso", "status", "message", "mensagem", "id",
        "erro", "error", "active_screens", "max_screens",
        "active_broadcasts_count", "notifications", "avisos"
    )

    /**
     * The boxed Boolean class lets a JSON null come back as null, and this one instance serves
     * both success and sucesso.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "status")

    /**
     * Moshi's adapter for Any returns whatever the JSON held, so a numeric id comes back as a
     * Double (7 becomes 7.0) while a string id stays a String.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> =
        moshi.adapter(Any::class.java, emptySet(), "id")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "active_screens")

    /**
     * Built from a parameterized List type so each element goes through NotificationData's own
     * adapter, and shared by notifications and avisos.
     */
    private val nullableListOfNotificationDataAdapter: JsonAdapter<List<NotificationData>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, NotificationData::class.java),
            emptySet(),
            "notifications"
        )

    /**
     * Caches the default-argument constructor; if first calls run concurrently, each may look it
     * up, and whichever is stored last is used afterwards.
     */
    @Volatile
    private var constructorRef: Constructor<GenericResponse>? = null

    override fun toString(): String =
        StringBuilder(37).append("GeneratedJsonAdapter(").append("GenericResponse").append(')').toString()

    override fun fromJson(reader: JsonReader): GenericResponse {
        var success: Boolean? = null
        var sucesso: Boolean? = null
        var status: String? = null
        var message: String? = null
        var mensagem: String? = null
        var id: Any? = null
        var erro: String? = null
        var error: String? = null
        var activeScreens: Int? = null
        var maxScreens: Int? = null
        var activeBroadcastsCount: Int? = null
        var notifications: List<NotificationData>? = null
        var avisos: List<NotificationData>? = null
        // Each field read clears its bit; bits still set get the constructor default
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any name not listed; a key
            // that appears twice overwrites its earlier value.
            when (reader.selectName(options)) {
                // An explicit JSON null still clears the bit and stores null, which matches the
                // default that would otherwise apply.
                0 -> {
                    success = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    sucesso = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    mensagem = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    id = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    erro = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    activeScreens = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    maxScreens = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    activeBroadcastsCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    notifications = nullableListOfNotificationDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    avisos = nullableListOfNotificationDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                -1 -> {
                    // Both the unknown name and its value are consumed, so the reader stays on the
                    // next name and endObject can succeed.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -8192 is -1 with its low 13 bits cleared, a state reached only when all thirteen keys
        // were read, so no parameter needs its default.
        if (mask0 == -8192) {
            return GenericResponse(
                success = success,
                sucesso = sucesso,
                status = status,
                message = message,
                mensagem = mensagem,
                id = id,
                erro = erro,
                error = error,
                active_screens = activeScreens,
                max_screens = maxScreens,
                active_broadcasts_count = activeBroadcastsCount,
                notifications = notifications,
                avisos = avisos
            )
        }

        // Otherwise the mask has bits still set; with only status present, for example, it is -1
        // and not 0x4, which is -5. The synthetic constructor takes the thirteen values, then the
        // int mask and a marker, and uses the default for each parameter whose bit is set.
        val localConstructor: Constructor<GenericResponse> = this.constructorRef
            ?: GenericResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                Any::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                List::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

        // The trailing null fills the marker parameter, which only keeps this constructor's
        // signature distinct.
        return localConstructor.newInstance(
            success,
            sucesso,
            status,
            message,
            mensagem,
            id,
            erro,
            error,
            activeScreens,
            maxScreens,
            activeBroadcastsCount,
            notifications,
            avisos,
            mask0,
            null
        )
    }

    /**
     * Writes every field including nulls; whether a null pair shows in the output depends on the
     * writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: GenericResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("sucesso")
        nullableBooleanAdapter.toJson(writer, value_.sucesso)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("mensagem")
        nullableStringAdapter.toJson(writer, value_.mensagem)
        writer.name("id")
        nullableAnyAdapter.toJson(writer, value_.id)
        writer.name("erro")
        nullableStringAdapter.toJson(writer, value_.erro)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.name("active_screens")
        nullableIntAdapter.toJson(writer, value_.active_screens)
        writer.name("max_screens")
        nullableIntAdapter.toJson(writer, value_.max_screens)
        writer.name("active_broadcasts_count")
        nullableIntAdapter.toJson(writer, value_.active_broadcasts_count)
        writer.name("notifications")
        nullableListOfNotificationDataAdapter.toJson(writer, value_.notifications)
        writer.name("avisos")
        nullableListOfNotificationDataAdapter.toJson(writer, value_.avisos)
        writer.endObject()
    }
}
