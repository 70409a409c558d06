/*
 * Converts CheckOrderStatusData to and from JSON objects with seven nullable keys. fromJson clears
 * the matching mask bit for each key it meets. If all seven bits end up cleared, it calls the
 * constructor directly. Otherwise it passes the values and the mask to a reflective
 * default-argument constructor cached in constructorRef. id and amount go through the Any adapter
 * and the other five keys through the String adapter, and toJson writes the seven names in
 * declaration order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Adapter de Moshi para CheckOrderStatusData.
 */
class CheckOrderStatusDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CheckOrderStatusData>() {

    /**
     * Index i in this list is both when branch i and mask bit i in fromJson. Adding a key means
     * updating all of these plus the -128 check.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "order_id",
        "mp_payment_id",
        "status",
        "amount",
        "user_email",
        "paid_at"
    )

    /**
     * Moshi's object adapter decides the runtime type, so a JSON number arrives as a Double and a
     * JSON object arrives as a Map.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> =
        moshi.adapter(Any::class.java, emptySet(), "id")

    /**
     * All five String properties use this adapter, and an explicit JSON null is kept as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "order_id")

    /**
     * Set on the first object that lacks any key, then reused for every later one.
     */
    @Volatile
    private var constructorRef: Constructor<CheckOrderStatusData>? = null

    override fun fromJson(reader: JsonReader): CheckOrderStatusData {
        var id: Any? = null
        var order_id: String? = null
        var mp_payment_id: String? = null
        var status: String? = null
        var amount: Any? = null
        var user_email: String? = null
        var paid_at: String? = null

        // Each key that is present clears its bit, and keys absent from the JSON leave their bits
        // set.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { // id
                    // There is no null check because every property is nullable, so an explicit
                    // null is stored as is.
                    id = nullableAnyAdapter.fromJson(reader)
                    mask = mask and (1 shl 0).inv()
                }
                1 -> { // order_id
                    order_id = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 1).inv()
                }
                2 -> { // mp_payment_id
                    mp_payment_id = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 2).inv()
                }
                3 -> { // status
                    status = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 3).inv()
                }
                4 -> { // amount
                    amount = nullableAnyAdapter.fromJson(reader)
                    mask = mask and (1 shl 4).inv()
                }
                5 -> { // user_email
                    user_email = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 5).inv()
                }
                6 -> { // paid_at
                    paid_at = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 6).inv()
                }
                -1 -> { // nome desconhecido
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Se todos os campos foram lidos, use um construtor “rápido”
        if (mask == -128) {
            // -128 equals ~127, meaning bits 0 to 6 are all cleared. Every key was seen, so no
            // defaults are needed.
            return CheckOrderStatusData(
                id = id,
                order_id = order_id,
                mp_payment_id = mp_payment_id,
                status = status,
                amount = amount,
                user_email = user_email,
                paid_at = paid_at
            )
        }

        // Caso nem todos os campos tenham vindo (no JSON), cai para reflexão.
        val ctor = constructorRef ?: CheckOrderStatusData::class.java.let {
            // The seven property types come first, then the int mask and the marker type. They
            // must match the class's property order exactly, or getDeclaredConstructor throws
            // NoSuchMethodException.
            val c = it.getDeclaredConstructor(
                Any::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Any::class.java,
                String::class.java,
                String::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = c
            c
        }

        val args = arrayOfNulls<Any>(9).apply {
            this[0] = id
            this[1] = order_id
            this[2] = mp_payment_id
            this[3] = status
            this[4] = amount
            this[5] = user_email
            this[6] = paid_at
        }
        // Example: JSON with only order_id and status gives mask -1 & ~2 & ~8 = -11. Bits 0, 2, 4,
        // 5 and 6 stay set, so those properties take their null defaults. The final null fills the
        // marker slot.
        return ctor.newInstance(args[0], args[1], args[2], args[3], args[4], args[5], args[6], mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: CheckOrderStatusData?) {
        // This adapter rejects a null value itself; wrapping it with nullSafe() lets callers write
        // null.
        val v = value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Null values are handed to the writer, whose serializeNulls setting decides whether each
        // pair is emitted.
        writer.name("id"); nullableAnyAdapter.toJson(writer, v.id)
        writer.name("order_id"); nullableStringAdapter.toJson(writer, v.order_id)
        writer.name("mp_payment_id"); nullableStringAdapter.toJson(writer, v.mp_payment_id)
        writer.name("status"); nullableStringAdapter.toJson(writer, v.status)
        writer.name("amount"); nullableAnyAdapter.toJson(writer, v.amount)
        writer.name("user_email"); nullableStringAdapter.toJson(writer, v.user_email)
        writer.name("paid_at"); nullableStringAdapter.toJson(writer, v.paid_at)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"CheckOrderStatusData"})"
}
