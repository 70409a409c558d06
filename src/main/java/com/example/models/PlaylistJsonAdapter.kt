/*
 * Converts Playlist objects to and from JSON with Moshi, reading or writing the six keys id, name,
 * coverUrl, songs, description and isCustom. fromJson reads each key through a per-type delegate
 * adapter and records in a bitmask which defaulted properties were seen. It then calls either the
 * regular Playlist constructor or Kotlin's default-argument constructor, which it finds by
 * reflection and caches in constructorRef. toJson writes all six keys in a fixed order.
 */
package com.example.models

import java.lang.reflect.Constructor

class PlaylistJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<com.example.models.Playlist>() {
    /**
     * The position of each name here is the index selectName returns, so the branches in fromJson
     * depend on this exact order.
     */
    private val options = com.squareup.moshi.JsonReader.Options.of(
        "id",
        "name",
        "coverUrl",
        "songs",
        "description",
        "isCustom"
    )
    /**
     * This adapter reads both id and name, so an explicit JSON null for either of them fails at
     * once with unexpectedNull.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, kotlin.collections.emptySet(), "id")
    /**
     * This adapter reads both coverUrl and description, so JSON null is accepted for them.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, kotlin.collections.emptySet(), "coverUrl")
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, kotlin.collections.emptySet(), "isCustom")
    private val listOfSongAdapter = moshi.adapter<kotlin.collections.List<com.example.models.Song>>(
        com.squareup.moshi.Types.newParameterizedType(kotlin.collections.List::class.java, com.example.models.Song::class.java), kotlin.collections.emptySet(), "songs"
    )

    @Volatile
    private var constructorRef: Constructor<com.example.models.Playlist>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Playlist").append(')')
    }

    override fun fromJson(reader: com.squareup.moshi.JsonReader): com.example.models.Playlist {
        var id: String? = null
        var name: String? = null
        var coverUrl: String? = null
        var songs: kotlin.collections.List<com.example.models.Song>? = null
        var description: String? = null
        var isCustom: Boolean? = false
        // All 32 bits start set; in Kotlin's default-argument constructor a set bit n makes
        // parameter n take its declared default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed along with their value so the loop stays aligned
                    // on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull("name", "name", reader)
                }
                2 -> {
                    coverUrl = nullableStringAdapter.fromJson(reader)
                    // 0xfffffffb is -1 with bit 2 cleared (value 4), marking coverUrl (parameter
                    // 2) as supplied, even when its value is null.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    songs = listOfSongAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("songs", "songs", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -17
                }
                5 -> {
                    isCustom = booleanAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("isCustom", "isCustom", reader)
                    mask0 = mask0 and -33
                }
            }
        }
        reader.endObject()
        // Reading coverUrl, songs, description or isCustom clears bit 2, 3, 4 or 5; -1 minus 4, 8,
        // 16 and 32 gives -61, so every defaulted property was present.
        if (mask0 == -61) {
            // Every defaulted field was read here, so songs!! and isCustom!! cannot fail, since a
            // null value for either would already have thrown.
            return com.example.models.Playlist(
                id ?: throw com.squareup.moshi.internal.Util.missingProperty("id", "id", reader),
                name ?: throw com.squareup.moshi.internal.Util.missingProperty("name", "name", reader),
                coverUrl,
                songs!!,
                description,
                isCustom!!
            )
        } else {
            // Reached when any defaulted key is absent; for example, JSON with only id and name
            // leaves mask0 at -1, so all four later parameters use Playlist's defaults.
            val localConstructor = this.constructorRef ?: com.example.models.Playlist::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                kotlin.collections.List::class.java,
                String::class.java,
                java.lang.Boolean.TYPE,
                Integer.TYPE,
                com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // id and name are still required here; mask0 tells the constructor which parameters to
            // replace with defaults, and the last argument fills the marker slot.
            return localConstructor.newInstance(
                id ?: throw com.squareup.moshi.internal.Util.missingProperty("id", "id", reader),
                name ?: throw com.squareup.moshi.internal.Util.missingProperty("name", "name", reader),
                coverUrl,
                songs,
                description,
                isCustom,
                mask0,
                null
            )
        }
    }

    /**
     * A null Playlist is rejected; nullable values need the adapter wrapped with nullSafe().
     */
    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: com.example.models.Playlist?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in declaration order with no bitmask logic, so output always carries
        // all six properties.
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("coverUrl")
        nullableStringAdapter.toJson(writer, value_.coverUrl)
        writer.name("songs")
        listOfSongAdapter.toJson(writer, value_.songs)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("isCustom")
        booleanAdapter.toJson(writer, value_.isCustom)
        writer.endObject()
    }
}
