/*
 * Converts NotificationData to and from JSON with Moshi. fromJson walks the object's keys and maps
 * each to its index in options. It decodes the value with the adapter for that type and clears the
 * index's bit in a mask, skipping unknown keys. When all 17 keys were seen the primary constructor
 * runs; otherwise the default-arguments constructor is looked up by reflection, cached in
 * constructorRef and given the mask, so missing keys take their declared defaults. toJson writes
 * the 17 keys back in the same order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi JsonAdapter for NotificationData.
 */
class NotificationDataJsonAdapter(moshi: Moshi) : JsonAdapter<NotificationData>() {
    /**
     * The index order here is what selectName returns; the when branches and mask bits below
     * depend on it, so change keys only with both updated.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "titulo", "title", "mensagem", "message", "tipo", "type",
        "data_formatada", "criado_em", "data_criacao", "data", "lida", "popup",
        "exibir_popup", "action_url", "link", "action_label"
    )

    /**
     * Moshi's Object adapter reads numbers as Double, so id 7 becomes 7.0.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> =
        moshi.adapter(Any::class.java, emptySet(), "id")

    /**
     * One adapter serves all thirteen String? properties, not just titulo.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "titulo")

    /**
     * Uses Boolean's object type so a JSON null stays null instead of failing to read; lida and
     * popup share this adapter.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "lida")

    /**
     * A boxed Int for the same reason: a JSON null for exibir_popup stays null, and isPopup then
     * gives false unless popup is set.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "exibir_popup")

    @Volatile
    private var constructorRef: Constructor<NotificationData>? = null

    /**
     * 38 is the length of the result, GeneratedJsonAdapter(NotificationData), so the builder never
     * has to grow.
     */
    override fun toString(): String =
        StringBuilder(38).append("GeneratedJsonAdapter(").append("NotificationData").append(')').toString()

    override fun fromJson(reader: JsonReader): NotificationData {
        // Every local starts at null, the same as every constructor default. If a key appears
        // twice, the later value wins.
        var id: Any? = null
        var titulo: String? = null
        var title: String? = null
        var mensagem: String? = null
        var message: String? = null
        var tipo: String? = null
        var type: String? = null
        var dataFormatada: String? = null
        var criadoEm: String? = null
        var dataCriacao: String? = null
        var data: String? = null
        var lida: Boolean? = null
        var popup: Boolean? = null
        var exibirPopup: Int? = null
        var actionUrl: String? = null
        var link: String? = null
        var actionLabel: String? = null
        // Each field read clears its bit; bits still set get the constructor default
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the key's index in options, or -1 for any other key.
            when (reader.selectName(options)) {
                0 -> {
                    // A key present with JSON null still clears its bit, so it counts as seen even
                    // though the value stays null.
                    id = nullableAnyAdapter.fromJson(reader)
                    // Branch n clears bit 1 shl n: key index 0 clears 0x1 and index 16 clears
                    // 0x10000.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    titulo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    mensagem = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    tipo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    dataFormatada = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    criadoEm = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    dataCriacao = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    data = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    // Expects a JSON boolean or null; isLida is true only for true.
                    lida = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    popup = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    // Read as an Int. isPopup treats only 1 as on, so 0 or 2 both give false when
                    // popup is absent.
                    exibirPopup = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    actionUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    link = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                16 -> {
                    actionLabel = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000.inv()
                }
                -1 -> {
                    // Drops the unknown key together with its whole value, nested objects and
                    // arrays included, so parsing resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, which leaves the reader positioned after this object.
        reader.endObject()

        // All 17 bits cleared (-1 with ~0x1FFFF applied gives -131072) means every key was
        // present, so the primary constructor runs without reflection.
        if (mask0 == -131072) {
            // A direct call, with no reflection and no mask, because every key was present.
            return NotificationData(
                id = id,
                titulo = titulo,
                title = title,
                mensagem = mensagem,
                message = message,
                tipo = tipo,
                type = type,
                data_formatada = dataFormatada,
                criado_em = criadoEm,
                data_criacao = dataCriacao,
                data = data,
                lida = lida,
                popup = popup,
                exibir_popup = exibirPopup,
                action_url = actionUrl,
                link = link,
                action_label = actionLabel
            )
        }

        // The synthetic default-arguments constructor: the declared parameters in order, then the
        // Int mask and a marker.
        val localConstructor: Constructor<NotificationData> = this.constructorRef
            ?: NotificationData::class.java.getDeclaredConstructor(
                Any::class.java,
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
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

        // Bits still set in the mask make the constructor use the declared default for that
        // parameter and ignore the value passed. For example, {"titulo":"Oi"} leaves mask0 = -1
        // and ~0x2 = -3, so every property except titulo takes its default of null. The trailing
        // null fills the marker slot.
        return localConstructor.newInstance(
            id,
            titulo,
            title,
            mensagem,
            message,
            tipo,
            type,
            dataFormatada,
            criadoEm,
            dataCriacao,
            data,
            lida,
            popup,
            exibirPopup,
            actionUrl,
            link,
            actionLabel,
            mask0,
            null
        )
    }

    /**
     * Throws on a null value rather than writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: NotificationData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written in the same order as options, whether or not its value is null; how
        // nulls appear is left to the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        // id goes through the Object adapter, so a number that was read as 7.0 is written back as
        // a double.
        nullableAnyAdapter.toJson(writer, value_.id)
        writer.name("titulo")
        nullableStringAdapter.toJson(writer, value_.titulo)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("mensagem")
        nullableStringAdapter.toJson(writer, value_.mensagem)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("tipo")
        nullableStringAdapter.toJson(writer, value_.tipo)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("data_formatada")
        nullableStringAdapter.toJson(writer, value_.data_formatada)
        writer.name("criado_em")
        nullableStringAdapter.toJson(writer, value_.criado_em)
        writer.name("data_criacao")
        nullableStringAdapter.toJson(writer, value_.data_criacao)
        writer.name("data")
        nullableStringAdapter.toJson(writer, value_.data)
        writer.name("lida")
        nullableBooleanAdapter.toJson(writer, value_.lida)
        writer.name("popup")
        nullableBooleanAdapter.toJson(writer, value_.popup)
        writer.name("exibir_popup")
        nullableIntAdapter.toJson(writer, value_.exibir_popup)
        writer.name("action_url")
        nullableStringAdapter.toJson(writer, value_.action_url)
        writer.name("link")
        nullableStringAdapter.toJson(writer, value_.link)
        writer.name("action_label")
        nullableStringAdapter.toJson(writer, value_.action_label)
        writer.endObject()
    }
}
