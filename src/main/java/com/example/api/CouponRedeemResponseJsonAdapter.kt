/*
 * Converts CouponRedeemResponse to and from JSON with Moshi. fromJson matches each key against a
 * fixed name list and hands its value to a shared delegate adapter for that type. It also clears
 * one bit per key seen in a mask. When every key was seen, it calls the plain constructor.
 * Otherwise it calls a reflectively found defaults constructor, cached in a volatile field, with
 * the mask. toJson writes the same fourteen names in the same order through the same delegates.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CouponRedeemResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CouponRedeemResponse>() {
    /**
     * The position of each name here is what selectName returns, so this order must match the when
     * branches 0 to 13 and the mask bits they clear; reordering the names mislabels fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status",
        "success", "message", "freeDays", "validUntil", "clientCode", "token", "client",
        "antiFraud", "erro", "coupon", "is_free_days", "days_added", "data")

    /**
     * One adapter serves every String? field (status, message, validUntil, clientCode, token,
     * erro).
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "status")

    /**
     * javaObjectType asks for the boxed Boolean so a JSON null can be held; shared by success,
     * antiFraud and is_free_days.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    /**
     * Boxed Integer adapter, shared by freeDays and days_added.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "freeDays")

    /**
     * Nested objects decode through adapters from the same Moshi instance, so their parsing rules
     * sit with those types.
     */
    private val nullableClientDataAdapter: JsonAdapter<ClientData?> =
        moshi.adapter(ClientData::class.java, emptySet(), "client")

    private val nullableCouponDataAdapter: JsonAdapter<CouponData?> =
        moshi.adapter(CouponData::class.java, emptySet(), "coupon")

    private val nullableActivateCouponResultAdapter: JsonAdapter<ActivateCouponResult?> =
        moshi.adapter(ActivateCouponResult::class.java, emptySet(), "data")

    @Volatile
    private var constructorRef: Constructor<CouponRedeemResponse>? = null

    override fun toString(): String =
        buildString(42) {
            append("GeneratedJsonAdapter(").append("CouponRedeemResponse").append(')')
        }

    /**
     * Returns a new instance for each JSON object read; a key that is absent ends up as the
     * constructor default rather than a value from the reader.
     */
    override fun fromJson(reader: JsonReader): CouponRedeemResponse? {
        var status: String? = null
        var success: Boolean? = null
        var message: String? = null
        var freeDays: Int? = null
        var validUntil: String? = null
        var clientCode: String? = null
        var token: String? = null
        var client: ClientData? = null
        var antiFraud: Boolean? = null
        var erro: String? = null
        var coupon: CouponData? = null
        var is_free_days: Boolean? = null
        var days_added: Int? = null
        var data: ActivateCouponResult? = null
        // Starts as all ones (-1); each key read clears its bit, so a bit left set marks a
        // parameter whose default must be applied. Example: a reply with only status and success
        // clears bits 0 and 1, giving 0xFFFFFFFC.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the index in options, or -1 for any other name. A repeated key
            // overwrites the earlier value, and its bit stays cleared.
            when (reader.selectName(options)) {
                0 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit, so null is passed as a read
                    // value; the default is also null, so the result is the same.
                    mask0 = mask0 and (0x00000001).inv()
                }
                1 -> {
                    success = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000002).inv()
                }
                2 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000004).inv()
                }
                3 -> {
                    freeDays = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000008).inv()
                }
                4 -> {
                    validUntil = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000010).inv()
                }
                5 -> {
                    clientCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000020).inv()
                }
                6 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000040).inv()
                }
                7 -> {
                    client = nullableClientDataAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000080).inv()
                }
                8 -> {
                    antiFraud = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000100).inv()
                }
                9 -> {
                    erro = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000200).inv()
                }
                10 -> {
                    coupon = nullableCouponDataAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000400).inv()
                }
                11 -> {
                    is_free_days = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000800).inv()
                }
                12 -> {
                    days_added = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00001000).inv()
                }
                13 -> {
                    data = nullableActivateCouponResultAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00002000).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including any nested object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffc000 is -1 with the low fourteen bits cleared, i.e. all fourteen keys were
        // present, so no defaults are needed and the direct constructor call avoids reflection.
        if (mask0 == 0xffffc000.toInt()) {
            return CouponRedeemResponse(
                status = status,
                success = success,
                message = message,
                freeDays = freeDays,
                validUntil = validUntil,
                clientCode = clientCode,
                token = token,
                client = client,
                antiFraud = antiFraud,
                erro = erro,
                coupon = coupon,
                is_free_days = is_free_days,
                days_added = days_added,
                data = data
            )
        }
        // Reading the volatile field once into a local keeps the null check and the later use on
        // the same reference.
        var localConstructor = this.constructorRef
        if (localConstructor == null) {
            // The signature is the fourteen property types in declaration order, then an int mask
            // and Moshi's DefaultConstructorMarker. This matches the synthetic constructor Kotlin
            // emits for default arguments, so it must track any change to the data class
            // parameters.
            localConstructor = CouponRedeemResponse::class.java.getDeclaredConstructor(
                String::class.java,
                Boolean::class.javaObjectType,
                String::class.java,
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                ClientData::class.java,
                Boolean::class.javaObjectType,
                String::class.java,
                CouponData::class.java,
                Boolean::class.javaObjectType,
                Int::class.javaObjectType,
                ActivateCouponResult::class.java,
                Int::class.javaPrimitiveType!!,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        }
        // For each bit still set in mask0, this constructor uses the declared default instead of
        // the passed value; the trailing marker argument is always null.
        return localConstructor.newInstance(
            status,
            success,
            message,
            freeDays,
            validUntil,
            clientCode,
            token,
            client,
            antiFraud,
            erro,
            coupon,
            is_free_days,
            days_added,
            data,
            mask0,
            /* DefaultConstructorMarker */ null
        )
    }

    /**
     * Writes one object per call; a null top-level value is rejected here, and callers needing
     * null output must use the nullSafe wrapper.
     */
    override fun toJson(writer: JsonWriter, value_: CouponRedeemResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written by name in declaration order, even when null, using the
        // delegate that reads it. So the keys written are the ones fromJson matches.
        writer.beginObject()
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("freeDays")
        nullableIntAdapter.toJson(writer, value_.freeDays)
        writer.name("validUntil")
        nullableStringAdapter.toJson(writer, value_.validUntil)
        writer.name("clientCode")
        nullableStringAdapter.toJson(writer, value_.clientCode)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("client")
        nullableClientDataAdapter.toJson(writer, value_.client)
        writer.name("antiFraud")
        nullableBooleanAdapter.toJson(writer, value_.antiFraud)
        writer.name("erro")
        nullableStringAdapter.toJson(writer, value_.erro)
        writer.name("coupon")
        nullableCouponDataAdapter.toJson(writer, value_.coupon)
        writer.name("is_free_days")
        nullableBooleanAdapter.toJson(writer, value_.is_free_days)
        writer.name("days_added")
        nullableIntAdapter.toJson(writer, value_.days_added)
        writer.name("data")
        nullableActivateCouponResultAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
