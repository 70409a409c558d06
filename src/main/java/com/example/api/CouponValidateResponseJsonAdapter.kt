/*
 * Converts CouponValidateResponse to and from JSON objects with nine fixed keys, handing each
 * value to a type-specific adapter taken from the Moshi instance at construction. fromJson accepts
 * keys in any order and skips unknown ones. It records in a bit mask which properties appeared.
 * When all nine are present it calls the primary constructor directly; otherwise it calls a
 * constructor found by reflection, which takes the mask and applies the class's defaults for
 * absent properties. toJson writes all nine keys in one fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CouponValidateResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CouponValidateResponse>() {
    /**
     * selectName returns the position of the matched key in this list, so this order must match
     * the when branches and mask bits in fromJson, where bit i stands for key i.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "valid", "coupon",
            "is_free_days", "days_added", "discount_value", "discount_type", "message", "erro")

    /**
     * One booleanAdapter serves both success and valid, and the one nullableStringAdapter serves
     * discount_type, message and erro.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")
    private val nullableCouponDataAdapter: JsonAdapter<CouponData?> = moshi.adapter(CouponData::class.java, emptySet(), "coupon")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_free_days")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "days_added")
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(), "discount_value")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "discount_type")

    /**
     * Caches the defaults-aware constructor after the first partial object; two racing threads may
     * both look it up, and the later write replaces an equivalent reference.
     */
    @Volatile
    private var constructorRef: Constructor<CouponValidateResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CouponValidateResponse)"

    override fun fromJson(reader: JsonReader): CouponValidateResponse {
        // success and valid start as false rather than null because the reflective path passes
        // them to primitive boolean parameters, which cannot take null even when the mask tells
        // the constructor to ignore them.
        var success: Boolean? = false
        var valid: Boolean? = false
        var coupon: CouponData? = null
        var isFreeDays: Boolean? = null
        var daysAdded: Int? = null
        var discountValue: Any? = null
        var discountType: String? = null
        var message: String? = null
        var erro: String? = null
        // Each cleared bit marks a property read from JSON; set bits fall back to the constructor defaults
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a required boolean throws instead of using a
                    // default; a repeated key overwrites the earlier value.
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    valid = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("valid", "valid", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    coupon = nullableCouponDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    isFreeDays = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    daysAdded = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    discountValue = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    discountType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    erro = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
            }
        }
        reader.endObject()

        // -512 has only the low nine bits clear, so this path runs only when every key appeared;
        // JSON holding just success and message leaves mask0 at -1 - 0x1 - 0x80 = -130 and takes
        // the reflective path.
        if (mask0 == -512) {
            return CouponValidateResponse(
                success = success!!,
                valid = valid!!,
                coupon = coupon,
                is_free_days = isFreeDays,
                days_added = daysAdded,
                discount_value = discountValue,
                discount_type = discountType,
                message = message,
                erro = erro
            )
        }
        val localConstructor: Constructor<CouponValidateResponse> = constructorRef
            ?: CouponValidateResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                CouponData::class.java,
                Boolean::class.javaObjectType,
                Int::class.javaObjectType,
                Any::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // The trailing arguments are the mask, whose set bits select constructor defaults, and
        // null for the marker parameter.
        return localConstructor.newInstance(
            success,
            valid,
            coupon,
            isFreeDays,
            daysAdded,
            discountValue,
            discountType,
            message,
            erro,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: CouponValidateResponse?) {
        // Null input is rejected; callers that need null output must wrap the adapter with
        // nullSafe().
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        // Every key is written even when its value is null; whether a null pair reaches the output
        // depends on the writer's serializeNulls setting.
        writer.name("success"); booleanAdapter.toJson(writer, value_.success)
        writer.name("valid"); booleanAdapter.toJson(writer, value_.valid)
        writer.name("coupon"); nullableCouponDataAdapter.toJson(writer, value_.coupon)
        writer.name("is_free_days"); nullableBooleanAdapter.toJson(writer, value_.is_free_days)
        writer.name("days_added"); nullableIntAdapter.toJson(writer, value_.days_added)
        writer.name("discount_value"); nullableAnyAdapter.toJson(writer, value_.discount_value)
        writer.name("discount_type"); nullableStringAdapter.toJson(writer, value_.discount_type)
        writer.name("message"); nullableStringAdapter.toJson(writer, value_.message)
        writer.name("erro"); nullableStringAdapter.toJson(writer, value_.erro)
        writer.endObject()
    }
}
