/*
 * Reads and writes CatalogSettings as a JSON object with the keys driveApiKey and driveFolderId,
 * both through one nullable String adapter. fromJson tracks the keys it saw in a bitmask. It then
 * picks the plain constructor or, when a key is missing, a cached reflective constructor that
 * applies the declared defaults.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CatalogSettingsJsonAdapter(moshi: Moshi) : JsonAdapter<CatalogSettings>() {
    /**
     * Each name's position here is its branch number in fromJson, so reordering this list would
     * swap the fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("driveApiKey", "driveFolderId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "driveApiKey")

    @Volatile private var constructorRef: Constructor<CatalogSettings>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("CatalogSettings").append(')')
    }

    override fun fromJson(reader: JsonReader): CatalogSettings {
        var driveApiKey: String? = null
        var driveFolderId: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    driveApiKey = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    driveFolderId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // mask0 starts with every bit set and each key read clears its own bit, so with both keys
        // present mask0 ends as ~3. An explicit JSON null counts as present, and a repeated key
        // just overwrites the earlier value.
        if (mask0 == 0xFFFFFFFC.toInt()) {
            return CatalogSettings(
                driveApiKey = driveApiKey,
                driveFolderId = driveFolderId,
            )
        }
        // Campos ausentes: usa o construtor sintético para aplicar os valores padrão.
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // Example: when only driveApiKey is given, mask0 ends as 0xFFFFFFFE, so the still-set
            // bit 1 makes driveFolderId take its default. The types follow the field order, then
            // the int mask and the marker.
            localConstructor = CatalogSettings::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            constructorRef = localConstructor
        }
        return localConstructor!!.newInstance(
            driveApiKey,
            driveFolderId,
            mask0,
                    null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: CatalogSettings?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("driveApiKey")
        nullableStringAdapter.toJson(writer, value_.driveApiKey)
        writer.name("driveFolderId")
        nullableStringAdapter.toJson(writer, value_.driveFolderId)
        writer.endObject()
    }
}
