/*
 * Converts CouponData objects to and from JSON objects with Moshi. fromJson reads keys in any
 * order and matches them against a fixed name table. It reads each matched value with one of four
 * shared value adapters and records in a bit mask which keys appeared. If all nineteen keys
 * appeared, the mask leads to a plain constructor call; otherwise it goes to a reflective
 * constructor that takes the mask, so omitted parameters fall back to their defaults, and that
 * constructor is looked up once and cached. toJson writes the same nineteen names in table order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CouponDataJsonAdapter(moshi: Moshi) : JsonAdapter<CouponData>() {
    /**
     * The position of each name here is the index selectName returns. The when branches and mask
     * bits in fromJson follow this order: index n clears bit 1 shl n. Adding or reordering a name
     * means updating the table, the branches and the final mask check together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "code", "codigo", "discount_type", "tipo", "discount_value", "valor",
            "desconto_porcentagem", "max_uses", "uso_maximo", "current_uses",
            "usos_atual", "usos", "valid_until", "validade", "status", "ativo",
            "descricao", "mensagem")

    /**
     * This one adapter serves every Any? field, not just id; the last argument only names a field
     * for Moshi's messages. Moshi's object adapter yields maps, lists, strings, booleans, null,
     * and numbers as Double.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java,
            emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "code")

    /**
     * Uses the boxed Double type so a JSON null comes back as null instead of failing. It is used
     * only for valor.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "valor")

    /**
     * This boxed Int adapter is used for uso_maximo and usos_atual. A null maps to null, while a
     * fractional number such as 1.5 makes the read fail.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "uso_maximo")

    /**
     * Holds the reflective constructor after fromJson first needs it for missing keys. Volatile
     * makes a stored value visible to other threads; two threads racing on the first miss may both
     * look it up, and each stores its result.
     */
    @Volatile
    private var constructorRef: Constructor<CouponData>? = null

    override fun fromJson(reader: JsonReader): CouponData? {
        try {
            // All bits start set, and each key read clears its bit, so a set bit among the low 19
            // means that key was absent and its constructor default should apply. A key present
            // with a JSON null still clears its bit, so the null replaces the default.
            var mask0 = -1
            var id: Any? = null
            var code: String? = null
            var codigo: String? = null
            var discount_type: String? = null
            var tipo: String? = null
            var discount_value: Any? = null
            var valor: Double? = null
            var desconto_porcentagem: Any? = null
            var max_uses: Any? = null
            var uso_maximo: Int? = null
            var current_uses: Any? = null
            var usos_atual: Int? = null
            var usos: Any? = null
            var valid_until: String? = null
            var validade: String? = null
            var status: String? = null
            var ativo: Any? = null
            var descricao: String? = null
            var mensagem: String? = null
            reader.beginObject()
            while (reader.hasNext()) {
                // Unknown keys give -1 and are skipped together with their value, so extra fields
                // never fail the read. A repeated key is read again and the later value wins; its
                // bit is already clear.
                when (reader.selectName(options)) {
                    -1 -> {
                        reader.skipName()
                        reader.skipValue()
                    }

                    0 -> {
                        id = nullableAnyAdapter.fromJson(reader)
                        mask0 = mask0 and 0x1.inv()
                    }

                    1 -> {
                        code = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x2.inv()
                    }

                    2 -> {
                        codigo = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x4.inv()
                    }

                    3 -> {
                        discount_type = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x8.inv()
                    }

                    4 -> {
                        tipo = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x10.inv()
                    }

                    5 -> {
                        discount_value = nullableAnyAdapter.fromJson(reader)
                        mask0 = mask0 and 0x20.inv()
                    }

                    6 -> {
                        valor = nullableDoubleAdapter.fromJson(reader)
                        mask0 = mask0 and 0x40.inv()
                    }

                    7 -> {
                        desconto_porcentagem = nullableAnyAdapter.fromJson(reader)
                        mask0 = mask0 and 0x80.inv()
                    }

                    8 -> {
                        max_uses = nullableAnyAdapter.fromJson(reader)
                        mask0 = mask0 and 0x100.inv()
                    }

                    9 -> {
                        uso_maximo = nullableIntAdapter.fromJson(reader)
                        mask0 = mask0 and 0x200.inv()
                    }

                    10 -> {
                        current_uses = nullableAnyAdapter.fromJson(reader)
                        mask0 = mask0 and 0x400.inv()
                    }

                    11 -> {
                        usos_atual = nullableIntAdapter.fromJson(reader)
                        mask0 = mask0 and 0x800.inv()
                    }

                    12 -> {
                        usos = nullableAnyAdapter.fromJson(reader)
                        mask0 = mask0 and 0x1000.inv()
                    }

                    13 -> {
                        valid_until = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x2000.inv()
                    }

                    14 -> {
                        validade = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x4000.inv()
                    }

                    15 -> {
                        status = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x8000.inv()
                    }

                    16 -> {
                        ativo = nullableAnyAdapter.fromJson(reader)
                        mask0 = mask0 and 0x10000.inv()
                    }

                    17 -> {
                        descricao = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x20000.inv()
                    }

                    18 -> {
                        mensagem = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x40000.inv()
                    }
                }
            }
            reader.endObject()
            // 0xfff80000 has exactly the low 19 bits cleared, meaning every key appeared, so no
            // default is needed and the plain constructor runs. For example, an object with only
            // id and code leaves mask = 0xfffffffc and takes the else branch.
            if (mask0 == 0xfff80000.toInt()) {
                return CouponData(
                        id = id,
                        code = code,
                        codigo = codigo,
                        discount_type = discount_type,
                        tipo = tipo,
                        discount_value = discount_value,
                        valor = valor,
                        desconto_porcentagem = desconto_porcentagem,
                        max_uses = max_uses,
                        uso_maximo = uso_maximo,
                        current_uses = current_uses,
                        usos_atual = usos_atual,
                        usos = usos,
                        valid_until = valid_until,
                        validade = validade,
                        status = status,
                        ativo = ativo,
                        descricao = descricao,
                        mensagem = mensagem
                )
            } else {
                var localConstructor = constructorRef
                if (localConstructor == null) {
                    // These types must match the default-argument constructor exactly: the 19
                    // property types in declaration order (boxed Double and Integer for the
                    // nullable numbers), then the int mask, then the marker class. A mismatch
                    // makes getDeclaredConstructor throw NoSuchMethodException.
                    val constructorParams = arrayOf<Class<*>>(Any::class.java, String::class.java, String::class.java, String::class.java,
                            String::class.java, Any::class.java, java.lang.Double::class.java, Any::class.java,
                            Any::class.java, java.lang.Integer::class.java, Any::class.java, java.lang.Integer::class.java,
                            Any::class.java, String::class.java, String::class.java, String::class.java,
                            Any::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType!!,
                            Util.DEFAULT_CONSTRUCTOR_MARKER!!)
                    localConstructor = CouponData::class.java.getDeclaredConstructor(*constructorParams).also {
                        constructorRef = it
                    }
                }
                // Arguments follow the same order. Bits still set in mask0 tell the constructor to
                // ignore the value passed (null here) and use that parameter's default; the
                // trailing null fills the marker slot.
                val result = localConstructor!!.newInstance(id, code, codigo, discount_type,
                        tipo, discount_value, valor, desconto_porcentagem,
                        max_uses, uso_maximo, current_uses, usos_atual,
                        usos, valid_until, validade, status,
                        ativo, descricao, mensagem, mask0, null)
                return result
            }
        } catch (e: Throwable) {
            // Exceptions from the value adapters and from reflection propagate unchanged.
            throw e
        }
    }

    override fun toJson(writer: JsonWriter, value_: CouponData?) {
        // Rejects null instead of writing a JSON null; wrapping the adapter with nullSafe() is
        // what lets nulls through.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // A null property writes a null value, which JsonWriter drops along with its name unless
        // serializeNulls is enabled.
        writer.beginObject()
        writer.name("id")
        nullableAnyAdapter.toJson(writer, value_.id)
        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)
        writer.name("codigo")
        nullableStringAdapter.toJson(writer, value_.codigo)
        writer.name("discount_type")
        nullableStringAdapter.toJson(writer, value_.discount_type)
        writer.name("tipo")
        nullableStringAdapter.toJson(writer, value_.tipo)
        writer.name("discount_value")
        nullableAnyAdapter.toJson(writer, value_.discount_value)
        writer.name("valor")
        nullableDoubleAdapter.toJson(writer, value_.valor)
        writer.name("desconto_porcentagem")
        nullableAnyAdapter.toJson(writer, value_.desconto_porcentagem)
        writer.name("max_uses")
        nullableAnyAdapter.toJson(writer, value_.max_uses)
        writer.name("uso_maximo")
        nullableIntAdapter.toJson(writer, value_.uso_maximo)
        writer.name("current_uses")
        nullableAnyAdapter.toJson(writer, value_.current_uses)
        writer.name("usos_atual")
        nullableIntAdapter.toJson(writer, value_.usos_atual)
        writer.name("usos")
        nullableAnyAdapter.toJson(writer, value_.usos)
        writer.name("valid_until")
        nullableStringAdapter.toJson(writer, value_.valid_until)
        writer.name("validade")
        nullableStringAdapter.toJson(writer, value_.validade)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("ativo")
        nullableAnyAdapter.toJson(writer, value_.ativo)
        writer.name("descricao")
        nullableStringAdapter.toJson(writer, value_.descricao)
        writer.name("mensagem")
        nullableStringAdapter.toJson(writer, value_.mensagem)
        writer.endObject()
    }

    /**
     * Identifies the adapter by its target type when printed; 32 is only the builder's starting
     * capacity.
     */
    override fun toString(): String {
        return buildString(32) {
            append("GeneratedJsonAdapter(").append("CouponData").append(')')
        }
    }
}
