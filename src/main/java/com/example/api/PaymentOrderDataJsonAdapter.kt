/*
 * Reads and writes PaymentOrderData as a JSON object with ten snake_case keys, sharing one adapter
 * per value type across fields. fromJson records which keys appeared by clearing bits in an int
 * mask. It then calls the primary constructor when every key appeared, or falls back to the Kotlin
 * defaults constructor, found by reflection and cached, so that missing keys take their declared
 * defaults. toJson calls name for all ten keys in declaration order, and a null value must be
 * handled by a nullSafe() wrapper.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PaymentOrderDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PaymentOrderData>() {
    /**
     * A key's index in this list is both its selectName result and its mask bit: id is bit 0 and
     * init_point is bit 9.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "order_id", "mp_payment_id",
        "status", "amount", "plan", "qr_code", "qr_code_base64", "ticket_url", "init_point")

    /**
     * This Any adapter serves both id and amount, so they come back as Moshi's standard object
     * types; for example, a JSON number such as 42 arrives as the Double 42.0.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
        "id")

    /**
     * One String adapter is shared by all seven string fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "order_id")

    private val nullablePaymentOrderPlanSummaryAdapter: JsonAdapter<PaymentOrderPlanSummary?> =
        moshi.adapter(PaymentOrderPlanSummary::class.java, emptySet(), "plan")

    @Volatile
    private var constructorRef: Constructor<PaymentOrderData>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("PaymentOrderData").append(')') }

    /**
     * Unknown keys are skipped, and a repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): PaymentOrderData {
        var id: Any? = null
        var order_id: String? = null
        var mp_payment_id: String? = null
        var status: String? = null
        var amount: Any? = null
        var plan: PaymentOrderPlanSummary? = null
        var qr_code: String? = null
        var qr_code_base64: String? = null
        var ticket_url: String? = null
        var init_point: String? = null

        // The mask starts with all 32 bits set, and each key read clears its own bit, so a set bit
        // means the key was absent and its default applies. A key whose value is JSON null still
        // clears its bit and yields null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableAnyAdapter.fromJson(reader)
                    // 0xfffffffe clears only bit 0, marking id as seen; the later cases clear bits
                    // 1 through 9 the same way.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    order_id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    mp_payment_id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    amount = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    plan = nullablePaymentOrderPlanSummaryAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    qr_code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    qr_code_base64 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    ticket_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    init_point = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xfffffc00 is the mask with bits 0 through 9 cleared, reached only when all ten keys
        // appeared. For example, a body lacking only status leaves bit 3 set, giving 0xfffffc08,
        // and takes the reflective path.
        return if (mask0 == 0xfffffc00.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            PaymentOrderData(
                id = id,
                order_id = order_id,
                mp_payment_id = mp_payment_id,
                status = status,
                amount = amount,
                plan = plan,
                qr_code = qr_code,
                qr_code_base64 = qr_code_base64,
                ticket_url = ticket_url,
                init_point = init_point
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<PaymentOrderData> = this.constructorRef ?: PaymentOrderData::class.java.getDeclaredConstructor(Any::class.java,
                String::class.java, String::class.java, String::class.java, Any::class.java,
                PaymentOrderPlanSummary::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing mask tells the constructor which parameters to replace with their
            // defaults, and the final null fills the marker parameter that only distinguishes this
            // signature.
            localConstructor.newInstance(
                id,
                order_id,
                mp_payment_id,
                status,
                amount,
                plan,
                qr_code,
                qr_code_base64,
                ticket_url,
                init_point,
                mask0,
                null
            )
        }
    }

    /**
     * Null fields are passed to the nullable adapters, so whether they appear as JSON null is left
     * to the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: PaymentOrderData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableAnyAdapter.toJson(writer, value_.id)
        writer.name("order_id")
        nullableStringAdapter.toJson(writer, value_.order_id)
        writer.name("mp_payment_id")
        nullableStringAdapter.toJson(writer, value_.mp_payment_id)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("amount")
        nullableAnyAdapter.toJson(writer, value_.amount)
        writer.name("plan")
        nullablePaymentOrderPlanSummaryAdapter.toJson(writer, value_.plan)
        writer.name("qr_code")
        nullableStringAdapter.toJson(writer, value_.qr_code)
        writer.name("qr_code_base64")
        nullableStringAdapter.toJson(writer, value_.qr_code_base64)
        writer.name("ticket_url")
        nullableStringAdapter.toJson(writer, value_.ticket_url)
        writer.name("init_point")
        nullableStringAdapter.toJson(writer, value_.init_point)
        writer.endObject()
    }
}
