/*
 * Reads and writes CreatePixGoMusicResponse as a JSON object with Moshi, matching the thirteen
 * keys in options to properties by position. fromJson keeps a local for each key plus a bit mask
 * of the keys seen. When every key was seen it calls the primary constructor; otherwise it calls
 * the Kotlin defaults constructor, found by reflection and cached in constructorRef. toJson writes
 * all thirteen keys in the same order, using value adapters resolved once from Moshi at
 * construction.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreatePixGoMusicResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreatePixGoMusicResponse>() {
    /**
     * Each name's position here is the index selectName returns in fromJson, so the when branches
     * and mask bits depend on this order; the snake_case entries match the property names exactly.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status",
            "success",
            "orderId",
            "pixCode",
            "qrCodeImage",
            "amount",
            "payment_id",
            "preference_id",
            "pix_copia_cola",
            "pix_qr_code",
            "checkout_url",
            "message",
            "erro")

    /**
     * One adapter serves all eleven String properties, reading and writing each as a nullable
     * string.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
          emptySet(), "status")

    /**
     * The boxed Boolean class is used so the adapter accepts and yields null, matching the
     * nullable property.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
          emptySet(), "success")

    /**
     * Boxed Double for the same reason; amount is the only numeric property.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
          emptySet(), "amount")

    @Volatile
    private var constructorRef: Constructor<CreatePixGoMusicResponse>? = null

    /**
     * The capacity 46 is the exact length of the result,
     * GeneratedJsonAdapter(CreatePixGoMusicResponse).
     */
    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("CreatePixGoMusicResponse").append(')')
        }

    /**
     * Inside reader.run, this is the reader, so the adapter's own field is reached with a labeled
     * this further down. A key that appears twice keeps its later value.
     */
    override fun fromJson(reader: JsonReader): CreatePixGoMusicResponse = reader.run {
        var status: String? = null
        var success: Boolean? = null
        var orderId: String? = null
        var pixCode: String? = null
        var qrCodeImage: String? = null
        var amount: Double? = null
        var paymentId: String? = null
        var preferenceId: String? = null
        var pixCopiaCola: String? = null
        var pixQrCode: String? = null
        var checkoutUrl: String? = null
        var message: String? = null
        var erro: String? = null
        // Starts with all 32 bits set, and each known key clears bit i for options index i. Bits
        // 13 and up are never cleared, so an input with every key ends at 0xFFFFE000.
        var mask0 = -1
        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                0 -> {
                    status = nullableStringAdapter.fromJson(this)
                    // The bit is cleared even when the JSON value is null, so an explicit null
                    // counts as present and is passed on as null.
                    mask0 = mask0 and (0x00000001.inv())
                }
                1 -> {
                    success = nullableBooleanAdapter.fromJson(this)
                    mask0 = mask0 and (0x00000002.inv())
                }
                2 -> {
                    orderId = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and (0x00000004.inv())
                }
                3 -> {
                    pixCode = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and (0x00000008.inv())
                }
                4 -> {
                    qrCodeImage = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and (0x00000010.inv())
                }
                5 -> {
                    amount = nullableDoubleAdapter.fromJson(this)
                    mask0 = mask0 and (0x00000020.inv())
                }
                6 -> {
                    paymentId = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and (0x00000040.inv())
                }
                7 -> {
                    preferenceId = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and (0x00000080.inv())
                }
                8 -> {
                    pixCopiaCola = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and (0x00000100.inv())
                }
                9 -> {
                    pixQrCode = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and (0x00000200.inv())
                }
                10 -> {
                    checkoutUrl = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and (0x00000400.inv())
                }
                11 -> {
                    message = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and (0x00000800.inv())
                }
                12 -> {
                    erro = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and (0x00001000.inv())
                }
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()
        // All thirteen fields present: use the primary constructor directly
        if (mask0 == 0xffffe000.toInt()) {
          // Clearing bits 0 through 12 of -1 leaves 0xFFFFE000 as an Int, so no property needs its
          // default.
          return@run CreatePixGoMusicResponse(
                status = status,
                success = success,
                orderId = orderId,
                pixCode = pixCode,
                qrCodeImage = qrCodeImage,
                amount = amount,
                payment_id = paymentId,
                preference_id = preferenceId,
                pix_copia_cola = pixCopiaCola,
                pix_qr_code = pixQrCode,
                checkout_url = checkoutUrl,
                message = message,
                erro = erro
          )
        }
        // Otherwise go through the synthetic defaults constructor with the presence mask
        val localConstructor: Constructor<CreatePixGoMusicResponse> = this@CreatePixGoMusicResponseJsonAdapter.constructorRef ?:
            CreatePixGoMusicResponse::class.java.getDeclaredConstructor(
                String::class.java, Boolean::class.javaObjectType, String::class.java,
                String::class.java, String::class.java, Double::class.javaObjectType,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this@CreatePixGoMusicResponseJsonAdapter.constructorRef =
                it }
        // Arguments are the thirteen values, then mask0, whose still-set bits mark the parameters
        // that take their defaults, then null for the marker slot. For example, JSON with only
        // status and pixCode clears bits 0 and 3, giving 0xFFFFFFF6, so the other eleven
        // properties get their null defaults.
        localConstructor.newInstance(status,
            success,
            orderId,
            pixCode,
            qrCodeImage,
            amount,
            paymentId,
            preferenceId,
            pixCopiaCola,
            pixQrCode,
            checkoutUrl,
            message,
            erro,
            mask0,
            null)
    }

    /**
     * A null value throws instead of writing JSON null. Every key is written on each call, in
     * options order, and the writer's serializeNulls setting decides whether a null property
     * appears in the output.
     */
    override fun toJson(writer: JsonWriter, value_: CreatePixGoMusicResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)

        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)

        writer.name("orderId")
        nullableStringAdapter.toJson(writer, value_.orderId)

        writer.name("pixCode")
        nullableStringAdapter.toJson(writer, value_.pixCode)

        writer.name("qrCodeImage")
        nullableStringAdapter.toJson(writer, value_.qrCodeImage)

        writer.name("amount")
        nullableDoubleAdapter.toJson(writer, value_.amount)

        writer.name("payment_id")
        nullableStringAdapter.toJson(writer, value_.payment_id)

        writer.name("preference_id")
        nullableStringAdapter.toJson(writer, value_.preference_id)

        writer.name("pix_copia_cola")
        nullableStringAdapter.toJson(writer, value_.pix_copia_cola)

        writer.name("pix_qr_code")
        nullableStringAdapter.toJson(writer, value_.pix_qr_code)

        writer.name("checkout_url")
        nullableStringAdapter.toJson(writer, value_.checkout_url)

        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)

        writer.name("erro")
        nullableStringAdapter.toJson(writer, value_.erro)

        writer.endObject()
    }
}
