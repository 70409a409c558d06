/*
 * Converts CouponListResponse objects to and from JSON with Moshi, following the same pattern as
 * the coupon adapter. fromJson matches keys against a five-name table, reads values with per-type
 * adapters and tracks seen keys in a bit mask. If all five keys are present, it calls the
 * constructor directly; otherwise a cached reflective constructor receives the mask so absent keys
 * take their defaults. The data list is read element by element through whatever adapter Moshi
 * supplies for CouponData.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CouponListResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CouponListResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success",
            "count", "data", "message", "erro")

    /**
     * A non-nullable Boolean adapter: success is the only field here that may not be null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "success")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "count")

    /**
     * Reads a List<CouponData>. A JSON null gives null, and each element goes through Moshi's
     * adapter for CouponData.
     */
    private val nullableListOfCouponDataAdapter: JsonAdapter<List<CouponData>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            CouponData::class.java), emptySet(), "data")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<CouponListResponse>? = null

    override fun fromJson(reader: JsonReader): CouponListResponse? {
        try {
            var mask0 = -1
            // Starts as false rather than null so the reflective constructor, which takes a
            // primitive boolean, can still be called when success is absent. The default then
            // replaces this value, since bit 0 stays set.
            var success: Boolean? = false
            var count: Int? = null
            var data: List<CouponData>? = null
            var message: String? = null
            var erro: String? = null
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.selectName(options)) {
                    -1 -> {
                        reader.skipName()
                        reader.skipValue()
                    }

                    0 -> {
                        success = booleanAdapter.fromJson(reader)
                        // A null read for success is rejected with an error naming the key and
                        // reader path instead of being stored.
                        if (success == null) {
                            throw Util.unexpectedNull("success", "success", reader)
                        }
                        mask0 = mask0 and 0x1.inv()
                    }

                    1 -> {
                        count = nullableIntAdapter.fromJson(reader)
                        mask0 = mask0 and 0x2.inv()
                    }

                    2 -> {
                        data = nullableListOfCouponDataAdapter.fromJson(reader)
                        mask0 = mask0 and 0x4.inv()
                    }

                    3 -> {
                        message = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x8.inv()
                    }

                    4 -> {
                        erro = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x10.inv()
                    }
                }
            }
            reader.endObject()
            // 0xffffffe0 means bits 0 to 4 are all cleared. For example,
            // {"success":true,"data":[]} leaves mask = -1 & ~0x1 & ~0x4 = 0xfffffffa, so count,
            // message and erro get their defaults through the reflective path.
            if (mask0 == 0xffffffe0.toInt()) {
                return CouponListResponse(
                        success = success!!,
                        count = count,
                        data = data,
                        message = message,
                        erro = erro
                )
            } else {
                var localConstructor = constructorRef
                if (localConstructor == null) {
                    // Primitive boolean, boxed Integer, List and two Strings, then the int mask
                    // and the marker class, matching the default-argument constructor exactly.
                    val constructorParams = arrayOf<Class<*>>(Boolean::class.javaPrimitiveType!!, java.lang.Integer::class.java, List::class.java, String::class.java,
                            String::class.java, Int::class.javaPrimitiveType!!, Util.DEFAULT_CONSTRUCTOR_MARKER!!)
                    localConstructor = CouponListResponse::class.java.getDeclaredConstructor(*constructorParams).also {
                        constructorRef = it
                    }
                }
                val result = localConstructor!!.newInstance(success, count, data, message,
                        erro, mask0, null)
                return result
            }
        } catch (e: Throwable) {
            throw e
        }
    }

    override fun toJson(writer: JsonWriter, value_: CouponListResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("count")
        nullableIntAdapter.toJson(writer, value_.count)
        writer.name("data")
        nullableListOfCouponDataAdapter.toJson(writer, value_.data)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("erro")
        nullableStringAdapter.toJson(writer, value_.erro)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(40) {
            append("GeneratedJsonAdapter(").append("CouponListResponse").append(')')
        }
    }
}
