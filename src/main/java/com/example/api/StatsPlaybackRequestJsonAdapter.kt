/*
 * Converts a JSON object to and from StatsPlaybackRequest, where song_id, duracao_segundos and
 * tempo_ouvido_segundos are required and mac and code are optional. fromJson rejects an explicit
 * null for a required key at once, but a missing required key only after the object ends. A
 * bitmask tracks which optional keys appeared. When both appeared it calls the plain constructor;
 * otherwise it calls the cached reflective defaults constructor, so the absent keys take their
 * defaults. toJson writes all five keys in a fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StatsPlaybackRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StatsPlaybackRequest>() {
    /**
     * Indices 0 to 4 must stay aligned with the when branches in fromJson; unknown keys give -1
     * and are skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("song_id",
            "duracao_segundos",
            "tempo_ouvido_segundos",
            "mac",
            "code")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "song_id")

    /**
     * Shared by both duration fields.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "duracao_segundos")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "mac")

    /**
     * Filled on the first parse that lacks mac or code, then reused; a race only repeats the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<StatsPlaybackRequest>? = null

    /**
     * 42 is the exact length: 21 for the prefix, 20 for the type name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("StatsPlaybackRequest").append(')')
        }

    override fun fromJson(reader: JsonReader): StatsPlaybackRequest {
        var song_id: String? = null
        var duracao_segundos: Int? = null
        var tempo_ouvido_segundos: Int? = null
        var mac: String? = null
        var code: String? = null
        // Only bit 3 (mac) and bit 4 (code) are ever cleared; bits 0 to 2 stay set but belong to
        // parameters without defaults, which the defaults constructor ignores.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null throws here at once; an absent key is caught later by
                    // missingProperty.
                    song_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("song_id",
                            "song_id", reader)
                }
                1 -> {
                    duracao_segundos = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("duracao_segundos", "duracao_segundos", reader)
                }
                2 -> {
                    tempo_ouvido_segundos = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("tempo_ouvido_segundos",
                            "tempo_ouvido_segundos", reader)

                }
                3 -> {
                    // An explicit null clears the bit, so mac is null by choice rather than by
                    // default.
                    mac = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe7 has every bit set except 3 and 4, so both mac and code were present. If only
        // mac appeared, the mask is 0xfffffff7, bit 4 stays set and code takes its default.
        if (mask0 == 0xffffffe7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return StatsPlaybackRequest(
                    song_id = song_id ?: throw Util.missingProperty("song_id", "song_id", reader),
                    duracao_segundos = duracao_segundos ?:
                        throw Util.missingProperty("duracao_segundos", "duracao_segundos", reader),
                    tempo_ouvido_segundos = tempo_ouvido_segundos ?:
                        throw Util.missingProperty("tempo_ouvido_segundos",
                            "tempo_ouvido_segundos", reader),
                    mac = mac,
                    code = code
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = constructorRef ?:
                kotlin.run {
                    // Types follow the declared parameter order, then the int mask and the marker;
                    // a mismatch makes getDeclaredConstructor throw.
                    val cs = arrayOf(String::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, String::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    StatsPlaybackRequest::class.java.getDeclaredConstructor(*cs)
                        .also { constructorRef = it }
                }
            // Required values are checked in argument order, so when several are missing the error
            // names the first, starting with song_id.
            return localConstructor.newInstance(
                song_id ?: throw Util.missingProperty("song_id", "song_id", reader),
                duracao_segundos ?: throw Util.missingProperty("duracao_segundos",
                        "duracao_segundos", reader),
                tempo_ouvido_segundos ?:
                    throw Util.missingProperty("tempo_ouvido_segundos", "tempo_ouvido_segundos",
                        reader),
                mac,
                code,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: StatsPlaybackRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // mac and code are passed even when null; whether they appear depends on the writer's
        // serializeNulls setting.
        writer.beginObject()
        writer.name("song_id")
        stringAdapter.toJson(writer, value_.song_id)
        writer.name("duracao_segundos")
        intAdapter.toJson(writer, value_.duracao_segundos)
        writer.name("tempo_ouvido_segundos")
        intAdapter.toJson(writer, value_.tempo_ouvido_segundos)
        writer.name("mac")
        nullableStringAdapter.toJson(writer, value_.mac)
        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)
        writer.endObject()
    }
}
