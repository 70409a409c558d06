/*
 * Converts PaymentPlanItem objects to and from JSON objects with 23 keys, each matched to a
 * constructor parameter and property of the same name. fromJson reads keys in any order into local
 * variables through one shared delegate per value type, and records in a bit mask which keys
 * appeared. If every key appeared it calls the constructor directly; otherwise it looks up a
 * reflected defaults constructor once, caches it in a volatile field, and passes it the mask so
 * that absent parameters take their defaults. toJson writes all 23 properties back in option
 * order. The options list, the when cases, the mask bits and the constructor argument order must
 * stay aligned.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PaymentPlanItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PaymentPlanItem>() {
    /**
     * The position of each name here is the index selectName returns, so it must match the when
     * cases in fromJson and the bit each case clears: "id" is 0 and bit 0x1, and "cidade_pix" is
     * 22 and bit 0x400000.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "nome",
        "description", "descricao", "tipo", "plan_type", "price", "preco", "valor", "dias",
        "duration_days", "duracao_dias", "telas", "screens", "badge", "features", "recursos",
        "active", "ativo", "chave_pix", "nome_pix", "cidade_pix")

    /**
     * One delegate serves all eight Any? properties; with Moshi's built-in Object adapter a JSON
     * number such as 19.9 comes back as a Double, an object as a Map and an array as a List.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java,
            emptySet(), "id")

    /**
     * Shared by all ten String? properties, not only title.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "title")

    /**
     * Reads the five Int? properties; a number with a fraction, such as 30.5, is rejected by
     * Moshi's integer reading rather than truncated.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "dias")

    @Volatile
    private var constructorRef: Constructor<PaymentPlanItem>? = null

    /**
     * The capacity 37 is the exact length of the result: 21 characters for the prefix, 15 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("PaymentPlanItem").append(')')
        }

    /**
     * Throws if the next token does not start an object; a repeated key overwrites the earlier
     * value, and an explicit JSON null is stored as null and still counts as present, so that
     * parameter does not fall back to its default.
     */
    override fun fromJson(reader: JsonReader): PaymentPlanItem {
        var id: Any? = null
        var title: String? = null
        var nome: String? = null
        var description: String? = null
        var descricao: String? = null
        var tipo: String? = null
        var plan_type: String? = null
        var price: Any? = null
        var preco: Any? = null
        var valor: Any? = null
        var dias: Int? = null
        var duration_days: Int? = null
        var duracao_dias: Int? = null
        var telas: Int? = null
        var screens: Int? = null
        var badge: String? = null
        var features: Any? = null
        var recursos: Any? = null
        var active: Any? = null
        var ativo: Any? = null
        var chave_pix: String? = null
        var nome_pix: String? = null
        var cidade_pix: String? = null
        // Starts with all 32 bits set; each key that is read clears its own bit, so a set bit
        // among the low 23 marks a parameter that was absent from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well keeps the reader on the next name, so nested
                    // objects or arrays under unknown keys are consumed whole.
                    reader.skipValue()
                }
                0 -> {
                    id = nullableAnyAdapter.fromJson(reader)
                    // Clearing bit 0 marks id as supplied; each later case clears the bit equal to
                    // its option index.
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    nome = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    descricao = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    tipo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    plan_type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    price = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    preco = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    valor = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    dias = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    duration_days = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                12 -> {
                    duracao_dias = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00001000.inv()
                }
                13 -> {
                    telas = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00002000.inv()
                }
                14 -> {
                    screens = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00004000.inv()
                }
                15 -> {
                    badge = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00008000.inv()
                }
                16 -> {
                    features = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00010000.inv()
                }
                17 -> {
                    recursos = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00020000.inv()
                }
                18 -> {
                    active = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00040000.inv()
                }
                19 -> {
                    ativo = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00080000.inv()
                }
                20 -> {
                    chave_pix = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00100000.inv()
                }
                21 -> {
                    nome_pix = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00200000.inv()
                }
                22 -> {
                    cidade_pix = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00400000.inv()
                }
            }
        }
        reader.endObject()
        // 0xFF800000 has only bits 23 to 31 set, which is what remains when all 23 low bits were
        // cleared. Example: JSON lacking only "badge" leaves bit 15 set, so mask0 is 0xFF808000
        // and the else branch runs.
        if (mask0 == 0xFF800000.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PaymentPlanItem(
                id = id,
                title = title,
                nome = nome,
                description = description,
                descricao = descricao,
                tipo = tipo,
                plan_type = plan_type,
                price = price,
                preco = preco,
                valor = valor,
                dias = dias,
                duration_days = duration_days,
                duracao_dias = duracao_dias,
                telas = telas,
                screens = screens,
                badge = badge,
                features = features,
                recursos = recursos,
                active = active,
                ativo = ativo,
                chave_pix = chave_pix,
                nome_pix = nome_pix,
                cidade_pix = cidade_pix
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<PaymentPlanItem> = constructorRef ?:
                PaymentPlanItem::class.java.getDeclaredConstructor(Any::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, Any::class.java, Any::class.java, Any::class.java,
                        Int::class.javaObjectType, Int::class.javaObjectType,
                        Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                        String::class.java, Any::class.java, Any::class.java, Any::class.java,
                        Any::class.java, String::class.java, String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    // Caches the constructor found just above, so later incomplete objects skip
                    // getDeclaredConstructor. The lookup asks for the 23 parameter types followed
                    // by an int mask and the DefaultConstructorMarker type, which is the shape
                    // Kotlin gives a defaults constructor.
                    constructorRef = it
                }
            // The defaults constructor replaces each argument whose mask bit is set with its
            // declared default, so the null passed for a missing key is ignored; the trailing null
            // fills the marker parameter. Reflection wraps any exception thrown by the constructor
            // in InvocationTargetException.
            return localConstructor.newInstance(
                id,
                title,
                nome,
                description,
                descricao,
                tipo,
                plan_type,
                price,
                preco,
                valor,
                dias,
                duration_days,
                duracao_dias,
                telas,
                screens,
                badge,
                features,
                recursos,
                active,
                ativo,
                chave_pix,
                nome_pix,
                cidade_pix,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Rejects a null value instead of writing JSON null; wrapping the adapter with nullSafe()
     * handles null before this method is reached.
     */
    override fun toJson(writer: JsonWriter, value_: PaymentPlanItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All 23 names are written in option order, including those whose value is null; whether a
        // name with a null value appears in the output depends on the writer's serializeNulls
        // setting.
        writer.name("id")
        nullableAnyAdapter.toJson(writer, value_.id)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("nome")
        nullableStringAdapter.toJson(writer, value_.nome)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("descricao")
        nullableStringAdapter.toJson(writer, value_.descricao)
        writer.name("tipo")
        nullableStringAdapter.toJson(writer, value_.tipo)
        writer.name("plan_type")
        nullableStringAdapter.toJson(writer, value_.plan_type)
        writer.name("price")
        nullableAnyAdapter.toJson(writer, value_.price)
        writer.name("preco")
        nullableAnyAdapter.toJson(writer, value_.preco)
        writer.name("valor")
        nullableAnyAdapter.toJson(writer, value_.valor)
        writer.name("dias")
        nullableIntAdapter.toJson(writer, value_.dias)
        writer.name("duration_days")
        nullableIntAdapter.toJson(writer, value_.duration_days)
        writer.name("duracao_dias")
        nullableIntAdapter.toJson(writer, value_.duracao_dias)
        writer.name("telas")
        nullableIntAdapter.toJson(writer, value_.telas)
        writer.name("screens")
        nullableIntAdapter.toJson(writer, value_.screens)
        writer.name("badge")
        nullableStringAdapter.toJson(writer, value_.badge)
        writer.name("features")
        nullableAnyAdapter.toJson(writer, value_.features)
        writer.name("recursos")
        nullableAnyAdapter.toJson(writer, value_.recursos)
        writer.name("active")
        nullableAnyAdapter.toJson(writer, value_.active)
        writer.name("ativo")
        nullableAnyAdapter.toJson(writer, value_.ativo)
        writer.name("chave_pix")
        nullableStringAdapter.toJson(writer, value_.chave_pix)
        writer.name("nome_pix")
        nullableStringAdapter.toJson(writer, value_.nome_pix)
        writer.name("cidade_pix")
        nullableStringAdapter.toJson(writer, value_.cidade_pix)
        writer.endObject()
    }
}
