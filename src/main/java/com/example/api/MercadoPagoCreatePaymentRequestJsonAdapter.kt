/*
 * Converts MercadoPagoCreatePaymentRequest to and from a JSON object with six snake_case keys.
 * fromJson reads keys in any order and matches each one against options by index. It reads values
 * with the String or Any adapters taken from Moshi at construction, and records in mask0 which
 * defaultable fields appeared. If all of them appeared it calls the constructor directly;
 * otherwise it calls the synthetic default-argument constructor through reflection, cached in
 * constructorRef, and passes it the mask. toJson writes the six keys back in a fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A {@link JsonAdapter} for {@link MercadoPagoCreatePaymentRequest} using code generation.
 */
class MercadoPagoCreatePaymentRequestJsonAdapter(moshi: Moshi) : JsonAdapter<MercadoPagoCreatePaymentRequest>() {
    /**
     * Order matters: selectName returns a position in this list, and the when branches in fromJson
     * use those same positions 0 to 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("plan_id",
        "client_id",
        "client_email",
        "client_name",
        "client_mac",
        "payment_method")
    /**
     * One adapter instance is shared by both non-null fields, plan_id and payment_method.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "plan_id")
    /**
     * client_id is typed Any, so its value is read in whatever JSON shape appears, such as a
     * string, number, map or list.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java,
        emptySet(), "client_id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "client_email")
    
    /**
     * Looked up lazily on the first call that needs default arguments; Volatile makes the cached
     * value visible across threads, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MercadoPagoCreatePaymentRequest>? = null
    
    override fun toString(): String {
        // Capacity 53 is the exact length: 21 for the prefix, 31 for the class name and 1 for the
        // closing parenthesis.
        return buildString(53) {
            append("GeneratedJsonAdapter(").append("MercadoPagoCreatePaymentRequest").append(')')
        }
    }

	override fun fromJson(reader: JsonReader): MercadoPagoCreatePaymentRequest {
        var plan_idString: String? = null
        var client_idAny: Any? = null
        var client_emailString: String? = null
        var client_nameString: String? = null
        var client_macString: String? = null
        var payment_methodString: String? = null
        // Starts with all 32 bits set. Each defaultable field clears its own bit when its key is
        // read, client_id bit 1 through payment_method bit 5. plan_id never clears a bit, so it is
        // always treated as required.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null for plan_id fails here, at the key itself, because the field is
                    // non-null.
                    plan_idString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("plan_id",
                        "plan_id", reader)
                }

                1 -> {
                    client_idAny = nullableAnyAdapter.fromJson(reader)
                    // Cleared even when the value is JSON null, so an explicit null is passed
                    // through instead of being replaced by the default.
                    mask0 = mask0 and (1 shl 1).inv()
                }

                2 -> {
                    client_emailString = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }

                3 -> {
                    client_nameString = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }

                4 -> {
                    client_macString = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }

                5 -> {
                    // The bit below is cleared only after a non-null value has been stored, which
                    // is what the direct path relies on when it applies !! to this variable.
                    payment_methodString = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("payment_method", "payment_method", reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffc1 has bits 1 through 5 cleared, meaning all five defaultable keys were present.
        // Example: a body with only plan_id and payment_method leaves mask0 at 0xffffffdf, so
        // control falls through to the reflective path.
        if (mask0 == 0xffffffc1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return MercadoPagoCreatePaymentRequest(plan_id = plan_idString ?: throw Util.missingProperty("plan_id", "plan_id", reader), client_id = client_idAny,
                client_email = client_emailString, client_name = client_nameString,
                client_mac = client_macString, payment_method = payment_methodString!!)
        }
        // The synthetic constructor takes the six fields, then the int mask whose set bits select
        // declared defaults, then a marker parameter; the lookup result is stored for later calls.
        val localConstructor: Constructor<MercadoPagoCreatePaymentRequest> =
            this.constructorRef ?:
                MercadoPagoCreatePaymentRequest::class.java.getDeclaredConstructor(
                String::class.java,
                Any::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        return localConstructor.newInstance(
            plan_idString ?: throw Util.missingProperty("plan_id", "plan_id", reader),
            client_idAny,
            client_emailString,
            client_nameString,
            client_macString,
            payment_methodString,
            mask0,
            null
        )
    }

    /**
     * Throws on a null value instead of writing JSON null. Otherwise it writes every field under
     * its key, in the same order as options, and hands null fields to the nullable adapters.
     */
    override fun toJson(writer: JsonWriter, value_: MercadoPagoCreatePaymentRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("plan_id")
        stringAdapter.toJson(writer, value_.plan_id)
        writer.name("client_id")
        nullableAnyAdapter.toJson(writer, value_.client_id)
        writer.name("client_email")
        nullableStringAdapter.toJson(writer, value_.client_email)
        writer.name("client_name")
        nullableStringAdapter.toJson(writer, value_.client_name)
        writer.name("client_mac")
        nullableStringAdapter.toJson(writer, value_.client_mac)
        writer.name("payment_method")
        stringAdapter.toJson(writer, value_.payment_method)
        writer.endObject()
    }
}
