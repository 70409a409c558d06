/*
 * Converts MusicAlarm objects to and from JSON objects with Moshi, handing each property to a
 * per-type adapter fetched once from the Moshi instance. fromJson reads keys in any order into
 * local variables, rejects JSON null for non-nullable properties, and records in a bitmask which
 * defaulted properties were present. It then builds the alarm through the ordinary constructor
 * when every defaulted property was supplied, or else through a reflectively found constructor
 * that takes the mask and fills in the declared defaults. toJson writes all nineteen properties in
 * a fixed key order, and the cached constructor is the only state kept between calls.
 */
package com.example.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MusicAlarmJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MusicAlarm>() {
    /**
     * Key order here fixes the indices selectName returns in fromJson: id is 0 and createdAt is
     * 18, so inserting or reordering a name means renumbering every when branch and mask bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "label", "hour", "minute", "daysOfWeek", "isEnabled", "musicSource", "songId",
        "songTitle", "songArtist", "songCoverUrl", "songAudioUrl", "playlistId",
        "playlistTitle", "volumeFadeInSeconds", "targetVolumePercent", "snoozeMinutes",
        "vibrate", "createdAt"
    )

    /**
     * Serves the non-nullable id and label, and fromJson checks each result and raises
     * unexpectedNull when the JSON holds null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "hour")

    /**
     * Element type is the boxed Integer, since a generic List cannot hold the primitive int.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "daysOfWeek"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isEnabled")

    private val musicAlarmSourceAdapter: JsonAdapter<MusicAlarmSource> = moshi.adapter(MusicAlarmSource::class.java, emptySet(), "musicSource")

    /**
     * Built for the same String type as stringAdapter, but its null results are kept, so the seven
     * song and playlist fields accept JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "songId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "createdAt")

    /**
     * Filled by the first fromJson call that reaches the defaults path and reused afterwards;
     * volatile so one thread sees a constructor stored by another.
     */
    @Volatile
    private var constructorRef: Constructor<MusicAlarm>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("MusicAlarm").append(')')
    }

    override fun fromJson(reader: JsonReader): MusicAlarm {
        // Required properties start as null so their absence is detectable; the initial values of
        // defaulted ones reach the constructor only while their mask bit is still set, where the
        // declared default replaces them.
        var id: String? = null
        var label: String? = null
        var hour: Int? = null
        var minute: Int? = null
        var daysOfWeek: List<Int>? = null
        var isEnabled: Boolean? = false
        var musicSource: MusicAlarmSource? = null
        var songId: String? = null
        var songTitle: String? = null
        var songArtist: String? = null
        var songCoverUrl: String? = null
        var songAudioUrl: String? = null
        var playlistId: String? = null
        var playlistTitle: String? = null
        var volumeFadeInSeconds: Int? = 0
        var targetVolumePercent: Int? = 0
        var snoozeMinutes: Int? = 0
        var vibrate: Boolean? = false
        var createdAt: Long? = 0L

        // Each defaulted property found in the JSON clears its bit
        var mask = -1

        // The mask starts at -1 with all 32 bits set, and bit n stands for constructor parameter
        // n, so label at position 1 is 0x2 and createdAt at position 18 is 0x40000; id, hour and
        // minute clear no bit because they have no default.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of a matched name in options, or -1 for a name it does
            // not know.
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, and clearing an already cleared bit
                // changes nothing.
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    label = stringAdapter.fromJson(reader)
                    if (label == null) throw Util.unexpectedNull("label", "label", reader)
                    // The bit is cleared only after the null check passes, so a cleared bit
                    // guarantees a non-null variable; the casts and !! on the fast path rely on
                    // this.
                    mask = mask and (0xFFFFFFFD.toInt()) // ~0x2
                }
                2 -> {
                    hour = intAdapter.fromJson(reader)
                    if (hour == null) throw Util.unexpectedNull("hour", "hour", reader)
                }
                3 -> {
                    minute = intAdapter.fromJson(reader)
                    if (minute == null) throw Util.unexpectedNull("minute", "minute", reader)
                }
                4 -> {
                    daysOfWeek = listOfIntAdapter.fromJson(reader)
                    if (daysOfWeek == null) throw Util.unexpectedNull("daysOfWeek", "daysOfWeek", reader)
                    mask = mask and (0xFFFFFFEF.toInt()) // ~0x10
                }
                5 -> {
                    isEnabled = booleanAdapter.fromJson(reader)
                    if (isEnabled == null) throw Util.unexpectedNull("isEnabled", "isEnabled", reader)
                    mask = mask and (0xFFFFFFDF.toInt()) // ~0x20
                }
                6 -> {
                    musicSource = musicAlarmSourceAdapter.fromJson(reader)
                    if (musicSource == null) throw Util.unexpectedNull("musicSource", "musicSource", reader)
                    mask = mask and (0xFFFFFFBF.toInt()) // ~0x40
                }
                7 -> {
                    // JSON null is accepted and still clears the bit, so an explicit null is
                    // passed in place of the declared default.
                    songId = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0xFFFFFF7F.toInt()) // ~0x80
                }
                8 -> {
                    songTitle = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0xFFFFFEFF.toInt()) // ~0x100
                }
                9 -> {
                    songArtist = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0xFFFFFDFF.toInt()) // ~0x200
                }
                10 -> {
                    songCoverUrl = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0xFFFFFBFF.toInt()) // ~0x400
                }
                11 -> {
                    songAudioUrl = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0xFFFFF7FF.toInt()) // ~0x800
                }
                12 -> {
                    playlistId = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0xFFFFEFFF.toInt()) // ~0x1000
                }
                13 -> {
                    playlistTitle = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0xFFFFDFFF.toInt()) // ~0x2000
                }
                14 -> {
                    volumeFadeInSeconds = intAdapter.fromJson(reader)
                    if (volumeFadeInSeconds == null) throw Util.unexpectedNull("volumeFadeInSeconds", "volumeFadeInSeconds", reader)
                    mask = mask and (0xFFFFBFFF.toInt()) // ~0x4000
                }
                15 -> {
                    targetVolumePercent = intAdapter.fromJson(reader)
                    if (targetVolumePercent == null) throw Util.unexpectedNull("targetVolumePercent", "targetVolumePercent", reader)
                    mask = mask and (0xFFFF7FFF.toInt()) // ~0x8000
                }
                16 -> {
                    snoozeMinutes = intAdapter.fromJson(reader)
                    if (snoozeMinutes == null) throw Util.unexpectedNull("snoozeMinutes", "snoozeMinutes", reader)
                    mask = mask and (0xFFFEFFFF.toInt()) // ~0x10000
                }
                17 -> {
                    vibrate = booleanAdapter.fromJson(reader)
                    if (vibrate == null) throw Util.unexpectedNull("vibrate", "vibrate", reader)
                    mask = mask and (0xFFFDFFFF.toInt()) // ~0x20000
                }
                18 -> {
                    createdAt = longAdapter.fromJson(reader)
                    if (createdAt == null) throw Util.unexpectedNull("createdAt", "createdAt", reader)
                    mask = mask and (0xFFFBFFFF.toInt()) // ~0x40000
                }
                -1 -> {
                    // Unknown keys are dropped together with their whole value, nested or not, so
                    // extra fields do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xFFF8000D is the mask with all sixteen defaulted bits (0x2 and 0x10 through 0x40000)
        // cleared, leaving bits 0, 2 and 3 and the high unused bits set. Example: a payload
        // without snoozeMinutes keeps 0x10000 set, giving 0xFFF9000D, so it takes the reflective
        // path below.
        if (mask == 0xFFF8000D.toInt()) {
            // Every defaulted variable is non-null here, so these casts cannot fail; only the
            // three required properties can still be missing and raise missingProperty.
            return MusicAlarm(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                label = label as String,
                hour = hour ?: throw Util.missingProperty("hour", "hour", reader),
                minute = minute ?: throw Util.missingProperty("minute", "minute", reader),
                daysOfWeek = daysOfWeek as List<Int>,
                isEnabled = isEnabled!!,
                musicSource = musicSource as MusicAlarmSource,
                songId = songId,
                songTitle = songTitle,
                songArtist = songArtist,
                songCoverUrl = songCoverUrl,
                songAudioUrl = songAudioUrl,
                playlistId = playlistId,
                playlistTitle = playlistTitle,
                volumeFadeInSeconds = volumeFadeInSeconds!!,
                targetVolumePercent = targetVolumePercent!!,
                snoozeMinutes = snoozeMinutes!!,
                vibrate = vibrate!!,
                createdAt = createdAt!!
            )
        }

        // The parameter types repeat the nineteen constructor parameters and then add an Int mask
        // and the marker type, which is the form of the constructor Kotlin emits to apply
        // defaults. Any change to MusicAlarm's parameters must be matched here and in the
        // newInstance arguments.
        val constructor = constructorRef ?: MusicAlarm::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            List::class.java, Boolean::class.javaPrimitiveType, MusicAlarmSource::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }

        // Required properties are still checked here, so a missing id, hour or minute reports
        // missingProperty; the trailing null fills the marker parameter.
        return constructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            label,
            hour ?: throw Util.missingProperty("hour", "hour", reader),
            minute ?: throw Util.missingProperty("minute", "minute", reader),
            daysOfWeek,
            isEnabled,
            musicSource,
            songId,
            songTitle,
            songArtist,
            songCoverUrl,
            songAudioUrl,
            playlistId,
            playlistTitle,
            volumeFadeInSeconds,
            targetVolumePercent,
            snoozeMinutes,
            vibrate,
            createdAt,
            mask,
            null
        )
    }

    /**
     * Writes one name and value per property, in the same order as options, with the writer's own
     * settings governing how null song and playlist values come out.
     */
    override fun toJson(writer: JsonWriter, value_: MusicAlarm?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.name("hour")
        intAdapter.toJson(writer, value_.hour)
        writer.name("minute")
        intAdapter.toJson(writer, value_.minute)
        writer.name("daysOfWeek")
        listOfIntAdapter.toJson(writer, value_.daysOfWeek)
        writer.name("isEnabled")
        booleanAdapter.toJson(writer, value_.isEnabled)
        writer.name("musicSource")
        musicAlarmSourceAdapter.toJson(writer, value_.musicSource)
        writer.name("songId")
        nullableStringAdapter.toJson(writer, value_.songId)
        writer.name("songTitle")
        nullableStringAdapter.toJson(writer, value_.songTitle)
        writer.name("songArtist")
        nullableStringAdapter.toJson(writer, value_.songArtist)
        writer.name("songCoverUrl")
        nullableStringAdapter.toJson(writer, value_.songCoverUrl)
        writer.name("songAudioUrl")
        nullableStringAdapter.toJson(writer, value_.songAudioUrl)
        writer.name("playlistId")
        nullableStringAdapter.toJson(writer, value_.playlistId)
        writer.name("playlistTitle")
        nullableStringAdapter.toJson(writer, value_.playlistTitle)
        writer.name("volumeFadeInSeconds")
        // Fade, volume and snooze values are written as stored with no range check, and fromJson
        // accepts any Int for them as well.
        intAdapter.toJson(writer, value_.volumeFadeInSeconds)
        writer.name("targetVolumePercent")
        intAdapter.toJson(writer, value_.targetVolumePercent)
        writer.name("snoozeMinutes")
        intAdapter.toJson(writer, value_.snoozeMinutes)
        writer.name("vibrate")
        booleanAdapter.toJson(writer, value_.vibrate)
        writer.name("createdAt")
        longAdapter.toJson(writer, value_.createdAt)
        writer.endObject()
    }
}
