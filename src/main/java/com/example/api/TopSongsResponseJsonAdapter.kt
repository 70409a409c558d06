/*
 * Reads and writes TopSongsResponse as JSON with Moshi, handing each field to a nested adapter
 * built once from the Moshi instance. fromJson matches member names against a fixed option list by
 * index and fills local variables before constructing the object; toJson writes the five fields in
 * that same order.
 */
package com.example.api

import com.example.models.Song
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TopSongsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TopSongsResponse>() {
    /**
     * Index order here must match the when branches in fromJson: success is 0, message is 4.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("success", "top_songs", "songs", "data", "message")

    /**
     * The boxed type lets the nested adapter return null rather than a primitive false.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    /**
     * One list adapter serves top_songs, songs and data, which share the same type.
     */
    private val nullableListOfSongAdapter: JsonAdapter<List<Song>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Song::class.java), 
            emptySet(), 
            "top_songs"
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    /**
     * 38 is the exact length of GeneratedJsonAdapter(TopSongsResponse).
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("TopSongsResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): TopSongsResponse {
        var success: Boolean? = null
        var top_songs: List<Song>? = null
        var songs: List<Song>? = null
        var data: List<Song>? = null
        var message: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown names give -1 and are skipped with their values; a repeated name overwrites
            // the earlier value, and a missing one leaves its field null.
            when (reader.selectName(options)) {
                0 -> success = nullableBooleanAdapter.fromJson(reader)
                1 -> top_songs = nullableListOfSongAdapter.fromJson(reader)
                2 -> songs = nullableListOfSongAdapter.fromJson(reader)
                3 -> data = nullableListOfSongAdapter.fromJson(reader)
                4 -> message = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return TopSongsResponse(
            success = success,
            top_songs = top_songs,
            songs = songs,
            data = data,
            message = message
        )
    }

    override fun toJson(writer: JsonWriter, value: TopSongsResponse?) {
        if (value == null) {
            // Null input is rejected outright; callers wanting null output must wrap this adapter
            // with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value.success)

        writer.name("top_songs")
        nullableListOfSongAdapter.toJson(writer, value.top_songs)

        writer.name("songs")
        nullableListOfSongAdapter.toJson(writer, value.songs)

        writer.name("data")
        nullableListOfSongAdapter.toJson(writer, value.data)

        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)

        writer.endObject()
    }
}
