/*
 * Converts NotificationResponse to and from a JSON object with keys "success" and "data", passing
 * each value to an adapter taken from the supplied Moshi instance at construction. fromJson
 * matches keys by index against the options table, requires success, and lets data be missing or
 * null. toJson writes both keys in a fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class NotificationResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NotificationResponse>() {
    /**
     * The key order here fixes the indices that selectName returns: 0 for success, 1 for data, and
     * -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success",
        "data")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "success")

    private val nullableListOfNotificationDataAdapter: JsonAdapter<List<NotificationData>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, NotificationData::class.java),
        emptySet(), "data")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("NotificationResponse").append(')') }

    /**
     * A repeated key overwrites the earlier value, so the last occurrence wins.
     */
    override fun fromJson(reader: JsonReader): NotificationResponse {
        var success: Boolean? = null
        var data: List<NotificationData>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                        "success", reader)
                // data stays null both when the key is absent and when its value is JSON null.
                1 -> data = nullableListOfNotificationDataAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent success key fails here with missingProperty, while an explicit JSON null for
        // it has already failed above with unexpectedNull.
        return NotificationResponse(
            success = success ?: throw Util.missingProperty("success", "success", reader),
            data = data,
        )
    }

    override fun toJson(writer: JsonWriter, value_: NotificationResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("data")
        nullableListOfNotificationDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
