/*
 * Reads and writes SongResponse objects. success must be present and non-null, while data may be
 * absent or null and then stays null.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@OptIn

class SongResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SongResponse>() {
    @OptIn()
    private val options: JsonReader.Options = JsonReader.Options.of(*arrayOf<kotlin.String>("success", "data"))

    /**
     * Decodes success. A JSON string or number in its place makes the read throw.
     */
    private val booleanAdapter: JsonAdapter<kotlin.Boolean> = moshi.adapter<kotlin.Boolean>(
        kotlin.Boolean::class.javaPrimitiveType!!,
        emptySet(),
        "success"
    )

    /**
     * Decodes data as a list of objects whose values keep their raw JSON shape, so song fields
     * arrive untyped, with numbers as Double, rather than as SongData.
     */
    private val nullableListOfMapOfStringNullableAnyAdapter:
            JsonAdapter<kotlin.collections.List<kotlin.collections.Map<kotlin.String, kotlin.Any?>>?> =
                    moshi.adapter(
        Types.newParameterizedType(kotlin.collections.List::class.java,
            Types.newParameterizedType(kotlin.collections.Map::class.java,
                kotlin.String::class.java, kotlin.Any::class.java) ),
        emptySet(),
        "data"
    )

    /**
     * Capacity 34 is the length of "GeneratedJsonAdapter(SongResponse)": 21 + 12 + 1.
     */
    override fun toString(): kotlin.String = buildString(34) {
        append("GeneratedJsonAdapter(").append("SongResponse").append(')')
    }

    @OptIn()
    override fun fromJson(reader: JsonReader): com.example.api.SongResponse {
        var success: kotlin.Boolean? = null
        var data: kotlin.collections.List<kotlin.collections.Map<kotlin.String, kotlin.Any?>>? = null

            reader.beginObject()
            while(reader.hasNext()) {
                when(reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
                // A repeated success key overwrites the earlier one, so only the last value is
                // kept.
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("success", "success", reader)
                }
                1 -> {
                    data = nullableListOfMapOfStringNullableAnyAdapter.fromJson(reader)
                }
                else -> {
                    continue
                }
                }
            }
        reader.endObject()
        // If success is still missing after the whole object is read, this throws a
        // JsonDataException naming the property. data has no such check.
        return SongResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
            data = data,
        
        )
    }

    @OptIn()
    override fun toJson(writer: JsonWriter, value_: com.example.api.SongResponse?) {
        // Only the response object itself must be non-null. A null data is written through the
        // list adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
            booleanAdapter.toJson(writer, value_.success)
        writer.name("data")
            nullableListOfMapOfStringNullableAnyAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
