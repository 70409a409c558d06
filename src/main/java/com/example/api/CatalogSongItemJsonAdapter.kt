/*
 * Reads and writes CatalogSongItem as a JSON object with eleven keys, using one nullable String
 * adapter for ten fields and a nullable Int adapter for releaseYear. fromJson clears one mask bit
 * per key it reads and skips unknown keys. When all eleven were present it builds the item
 * directly; otherwise it uses a reflectively found constructor that also takes the mask and fills
 * in defaults, looked up on first need and kept in a volatile field. toJson writes every key in
 * declaration order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CatalogSongItemJsonAdapter(moshi: Moshi) : JsonAdapter<CatalogSongItem>() {
    /**
     * A key's position in this list is its when branch index and also picks the bit cleared in
     * fromJson: index n clears bit 1 shl n, so releaseYear at 5 clears 0x20.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "artistId",
          "genreId", "duration", "releaseYear", "driveFileId", "coverUrl", "artistObjBio",
          "artistBio", "lyrics")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
          emptySet(), "id")

    /**
     * Requests the boxed Integer type, matching the nullable releaseYear and the Integer parameter
     * type used in the constructor lookup below.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
          emptySet(), "releaseYear")

    /**
     * Filled on first use of the defaults path. Two threads racing there may both do the lookup,
     * and volatile makes a stored constructor visible to the other threads.
     */
    @Volatile private var constructorRef: Constructor<CatalogSongItem>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("CatalogSongItem").append(')')
    }

    override fun fromJson(reader: JsonReader): CatalogSongItem {
        var id: String? = null
        var title: String? = null
        var artistId: String? = null
        var genreId: String? = null
        var duration: String? = null
        var releaseYear: Int? = null
        var driveFileId: String? = null
        var coverUrl: String? = null
        var artistObjBio: String? = null
        var artistBio: String? = null
        var lyrics: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    artistId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    genreId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    duration = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    releaseYear = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    driveFileId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    coverUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    artistObjBio = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    artistBio = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    lyrics = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                -1 -> {
                    // selectName returned -1 for a key not in options. The name must be consumed
                    // before the value, and the whole value, nested or not, is then discarded.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With all eleven bits cleared, mask0 is ~0x7FF, which is 0xFFFFF800. Example: JSON with
        // only id and title gives 0xFFFFFFFC, so the nine other fields take their defaults through
        // the constructor below.
        if (mask0 == 0xFFFFF800.toInt()) {
            return CatalogSongItem(
                id = id,
                title = title,
                artistId = artistId,
                genreId = genreId,
                duration = duration,
                releaseYear = releaseYear,
                driveFileId = driveFileId,
                coverUrl = coverUrl,
                artistObjBio = artistObjBio,
                artistBio = artistBio,
                lyrics = lyrics,
            )
        }
        // Campos ausentes: usa o construtor sintético para aplicar os valores padrão.
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // Types must match the constructor in field order: Strings with a boxed Integer in
            // sixth place for releaseYear, then the primitive int mask and the marker class.
            localConstructor = CatalogSongItem::class.java.getDeclaredConstructor(String::class.java,
                 String::class.java, String::class.java, String::class.java, String::class.java,
                 Int::class.javaObjectType, String::class.java, String::class.java, String::class.java,
                 String::class.java, String::class.java, Int::class.javaPrimitiveType,
                 Util.DEFAULT_CONSTRUCTOR_MARKER)
            constructorRef = localConstructor
        }
        // Arguments follow the same order as the lookup above; the final null fills the marker
        // parameter.
        return localConstructor!!.newInstance(
            id,
            title,
            artistId,
            genreId,
            duration,
            releaseYear,
            driveFileId,
            coverUrl,
            artistObjBio,
            artistBio,
            lyrics,
            mask0,
                    null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: CatalogSongItem?) {
        if (value_ == null) {
            // This method handles only non-null items; a nullSafe wrapper writes JSON null itself
            // before this method is reached.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        // Keys are written even for null fields; whether a null pair reaches the output depends on
        // the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("artistId")
        nullableStringAdapter.toJson(writer, value_.artistId)
        writer.name("genreId")
        nullableStringAdapter.toJson(writer, value_.genreId)
        writer.name("duration")
        nullableStringAdapter.toJson(writer, value_.duration)
        writer.name("releaseYear")
        nullableIntAdapter.toJson(writer, value_.releaseYear)
        writer.name("driveFileId")
        nullableStringAdapter.toJson(writer, value_.driveFileId)
        writer.name("coverUrl")
        nullableStringAdapter.toJson(writer, value_.coverUrl)
        writer.name("artistObjBio")
        nullableStringAdapter.toJson(writer, value_.artistObjBio)
        writer.name("artistBio")
        nullableStringAdapter.toJson(writer, value_.artistBio)
        writer.name("lyrics")
        nullableStringAdapter.toJson(writer, value_.lyrics)
        writer.endObject()
    }
}
