/*
 * Converts CreatePaymentOrderRequest to and from JSON. plan_id is required and is checked
 * separately from the bit mask, which records only the eight optional keys. When the mask shows
 * all eight were read, fromJson calls the primary constructor directly. Otherwise a cached
 * reflective constructor receives the mask, so payment_method falls back to "pix" and the other
 * optional fields fall back to null. toJson writes every key in list order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreatePaymentOrderRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CreatePaymentOrderRequest>() {
    /**
     * Key order fixes the selectName indices and the mask bits; bit 0 belongs to plan_id but is
     * never cleared.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("plan_id", "user_email",
            "email", "client_email", "user_name", "name", "payment_method", "license_key", "device_id")

    /**
     * plan_id uses the adapter for Any, so its runtime type depends on how that adapter decodes
     * the JSON value.
     */
    private val anyAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java, emptySet(), "plan_id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "user_email")
    /**
     * A separate non-null adapter is used for payment_method, whose property is non-null with a
     * default.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "payment_method")

    @Volatile
    private var constructorRef: Constructor<CreatePaymentOrderRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CreatePaymentOrderRequest)"

    override fun fromJson(reader: JsonReader): CreatePaymentOrderRequest {
        // All locals start as null; absent optional ones are replaced by defaults through the
        // mask, while an absent plan_id makes fromJson throw.
        var planId: Any? = null
        var userEmail: String? = null
        var email: String? = null
        var clientEmail: String? = null
        var userName: String? = null
        var name: String? = null
        var paymentMethod: String? = null
        var licenseKey: String? = null
        var deviceId: String? = null
        // Each cleared bit marks an optional property read from JSON; set bits fall back to the constructor defaults
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // plan_id clears no bit: a JSON null throws here, and an absent key is caught
                // after the loop.
                0 -> planId = anyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("plan_id", "plan_id", reader)
                1 -> {
                    userEmail = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    clientEmail = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    userName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    // A JSON null throws rather than falling back to the pix default, which
                    // applies only when the key is absent.
                    paymentMethod = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("payment_method", "payment_method", reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    licenseKey = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    deviceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
            }
        }
        reader.endObject()

        // -511 has bits 1 to 8 clear and bit 0 set, so this path needs all eight optional keys;
        // JSON with only plan_id and email gives -1 - 0x4 = -5 and goes reflective.
        if (mask0 == -511) {
            // The cast of paymentMethod cannot fail on this path: bit 6 is clear only after a
            // read, and a null read has already thrown.
            return CreatePaymentOrderRequest(
                plan_id = planId ?: throw Util.missingProperty("plan_id", "plan_id", reader),
                user_email = userEmail,
                email = email,
                client_email = clientEmail,
                user_name = userName,
                name = name,
                payment_method = paymentMethod as String,
                license_key = licenseKey,
                device_id = deviceId
            )
        }
        // The parameter list mirrors the nine properties plus the Int mask and the marker type,
        // which select the defaults-aware constructor; threads racing here may look it up twice.
        val localConstructor: Constructor<CreatePaymentOrderRequest> = constructorRef
            ?: CreatePaymentOrderRequest::class.java.getDeclaredConstructor(
                Any::class.java,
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
            ).also { constructorRef = it }
        // plan_id is checked again on this path because the mask cannot show whether it was
        // present.
        return localConstructor.newInstance(
            planId ?: throw Util.missingProperty("plan_id", "plan_id", reader),
            userEmail,
            email,
            clientEmail,
            userName,
            name,
            paymentMethod,
            licenseKey,
            deviceId,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: CreatePaymentOrderRequest?) {
        // Null input throws; wrap the adapter with nullSafe() to allow nullable output.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        // plan_id is written unconditionally, while null optional values follow the writer's
        // serializeNulls setting.
        writer.name("plan_id"); anyAdapter.toJson(writer, value_.plan_id)
        writer.name("user_email"); nullableStringAdapter.toJson(writer, value_.user_email)
        writer.name("email"); nullableStringAdapter.toJson(writer, value_.email)
        writer.name("client_email"); nullableStringAdapter.toJson(writer, value_.client_email)
        writer.name("user_name"); nullableStringAdapter.toJson(writer, value_.user_name)
        writer.name("name"); nullableStringAdapter.toJson(writer, value_.name)
        writer.name("payment_method"); stringAdapter.toJson(writer, value_.payment_method)
        writer.name("license_key"); nullableStringAdapter.toJson(writer, value_.license_key)
        writer.name("device_id"); nullableStringAdapter.toJson(writer, value_.device_id)
        writer.endObject()
    }
}
