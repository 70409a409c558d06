/*
 * Converts a JSON object with keys success, status and data to and from StatsPlaybackResponse.
 * fromJson delegates each known key to its adapter and records in a bitmask which keys appeared.
 * It calls the plain constructor when all three appeared, or the cached reflective defaults
 * constructor otherwise. toJson writes the three keys in a fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StatsPlaybackResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StatsPlaybackResponse>() {
    /**
     * Indices 0 to 2 must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success",
            "status",
            "data")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "status")

    /**
     * The nested data object is parsed and written by whatever adapter moshi supplies for
     * StatsPlaybackData.
     */
    private val nullableStatsPlaybackDataAdapter: JsonAdapter<StatsPlaybackData?> =
            moshi.adapter(StatsPlaybackData::class.java, emptySet(), "data")

    @Volatile
    private var constructorRef: Constructor<StatsPlaybackResponse>? = null

    /**
     * 43 is 21 for the prefix, 21 for the type name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("StatsPlaybackResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): StatsPlaybackResponse {
        var success: Boolean? = null
        var status: String? = null
        var data: StatsPlaybackData? = null
        // Each key seen clears its bit, and a bit still set makes that parameter take its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    success = nullableBooleanAdapter.fromJson(reader)
                    // An explicit null clears the bit too, so success becomes null, not its
                    // default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    data = nullableStatsPlaybackDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only status present gives 0xfffffffd, so the slow path runs and success and data take
        // their defaults.
        return if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, so call the ordinary
            // constructor.
            StatsPlaybackResponse(
                    success = success,
                    status = status,
                    data = data
            )
        } else {
            // Take the slow path for constructor invocation with some default parameters.
            val localConstructor = constructorRef ?:
                kotlin.run {
                    // Types must follow the declared parameter order, then the mask and the
                    // marker.
                    val cs = arrayOf(Boolean::class.javaObjectType, String::class.java,
                            StatsPlaybackData::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
                    StatsPlaybackResponse::class.java.getDeclaredConstructor(*cs)
                        .also { constructorRef = it }
                }
            // Call the synthetic defaults constructor.
            localConstructor.newInstance(success, status, data, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: StatsPlaybackResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null fields still go to the delegates; whether a null pair is written depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("data")
        nullableStatsPlaybackDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
