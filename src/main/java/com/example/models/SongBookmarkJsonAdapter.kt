/*
 * Converts SongBookmark objects to and from JSON through Moshi, using one shared delegate adapter
 * per value type. fromJson reads keys in any order into nullable locals. It rejects a JSON null
 * for every field, and it records in a bitmask which of the three defaulted fields (colorTagHex,
 * loopDurationSeconds, createdAt) were read. If all three were read, it calls the constructor
 * directly. Otherwise it looks up, caches and invokes the Kotlin default-argument constructor by
 * reflection, passing the mask so that absent fields take their declared defaults. toJson writes
 * all nine keys in a fixed order.
 */
package com.example.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only to fetch the delegate adapters below; apart from the cached
 * constructor, the adapter keeps no state between calls.
 */
public class SongBookmarkJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SongBookmark>() {
  /**
   * The key order here sets the index that selectName returns, so the when branches in fromJson
   * depend on it: "id" is 0 and "createdAt" is 8. Adding or reordering a key means renumbering
   * those branches and their mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "songId",
      "songTitle",
      "songArtist",
      "timestampMs",
      "label",
      "colorTagHex",
      "loopDurationSeconds",
      "createdAt")

  /**
   * One String adapter serves all six String fields; "id" names only the first property that uses
   * it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Shared by timestampMs and createdAt.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "timestampMs")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "loopDurationSeconds")

  @Volatile
  private var constructorRef: Constructor<SongBookmark>? = null

  /**
   * The capacity is the exact result length: "GeneratedJsonAdapter(" (21) + "SongBookmark" (12) +
   * ")" (1) = 34.
   */
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("SongBookmark").append(')') }

  public override fun fromJson(reader: JsonReader): SongBookmark {
    var id: String? = null
    var songId: String? = null
    var songTitle: String? = null
    var songArtist: String? = null
    var timestampMs: Long? = null
    var label: String? = null
    var colorTagHex: String? = null
    // These two start non-null because the reflective constructor takes primitive int and long
    // slots that cannot receive null. When the key is absent, its mask bit stays set and the
    // constructor uses the declared default instead of this value.
    var loopDurationSeconds: Int? = 0
    var createdAt: Long? = 0L
    // All 32 bits start set, and a cleared bit marks a defaulted parameter whose key was read: bit
    // 6 is colorTagHex, bit 7 is loopDurationSeconds and bit 8 is createdAt. Bits for the six
    // required fields are never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again and overwrites the earlier value; a JSON null for any field
      // throws a JsonDataException via unexpectedNull.
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> songId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("songId",
            "songId", reader)
        2 -> songTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("songTitle",
            "songTitle", reader)
        3 -> songArtist = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("songArtist",
            "songArtist", reader)
        4 -> timestampMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestampMs",
            "timestampMs", reader)
        5 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label",
            reader)
        6 -> {
          colorTagHex = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("colorTagHex",
              "colorTagHex", reader)
          // Clears bit 6 (0x40), so the constructor will not replace this value with the default.
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          loopDurationSeconds = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("loopDurationSeconds", "loopDurationSeconds", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          createdAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
              "createdAt", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe3f is -1 with bits 6 to 8 cleared, which means all three defaulted keys were read.
    // For example, a payload without createdAt leaves bit 8 set, so the comparison fails and the
    // reflective path runs.
    if (mask0 == 0xfffffe3f.toInt()) {
      // All parameters with reflection-compatible default values were provided, so we can save some
      // time for the reflection invocation!
      return SongBookmark(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        songId = songId ?: throw Util.missingProperty("songId", "songId", reader),
        songTitle = songTitle ?: throw Util.missingProperty("songTitle", "songTitle", reader),
        songArtist = songArtist ?: throw Util.missingProperty("songArtist", "songArtist", reader),
        timestampMs = timestampMs ?: throw Util.missingProperty("timestampMs", "timestampMs",
            reader),
        label = label ?: throw Util.missingProperty("label", "label", reader),
        colorTagHex = colorTagHex as String,
        loopDurationSeconds = loopDurationSeconds!!,
        createdAt = createdAt!!
      )
    }
    // The parameter list is the nine properties in declaration order, then an int mask and the
    // marker type, which is the shape of Kotlin's default-argument constructor. If SongBookmark's
    // constructor changes, this list must change with it, or getDeclaredConstructor throws
    // NoSuchMethodException.
    val localConstructor: Constructor<SongBookmark> = this.constructorRef ?:
    SongBookmark::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, Long::class.javaPrimitiveType, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Long::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // A required key missing from the JSON throws missingProperty here. Defaulted fields are
    // passed as read (colorTagHex may still be null), and mask0 tells the constructor which of
    // them to replace; the final null fills the marker parameter.
    return localConstructor.newInstance(
      id ?: throw Util.missingProperty("id", "id", reader),
      songId ?: throw Util.missingProperty("songId", "songId", reader),
      songTitle ?: throw Util.missingProperty("songTitle", "songTitle", reader),
      songArtist ?: throw Util.missingProperty("songArtist", "songArtist", reader),
      timestampMs ?: throw Util.missingProperty("timestampMs", "timestampMs", reader),
      label ?: throw Util.missingProperty("label", "label", reader),
      colorTagHex,
      loopDurationSeconds,
      createdAt,
      mask0,
      null
    )
  }

  /**
   * A null value throws instead of producing JSON null. Every property is written in the same
   * order as options, so the output can be read back by fromJson.
   */
  public override fun toJson(writer: JsonWriter, value_: SongBookmark?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("songId")
    stringAdapter.toJson(writer, value_.songId)
    writer.name("songTitle")
    stringAdapter.toJson(writer, value_.songTitle)
    writer.name("songArtist")
    stringAdapter.toJson(writer, value_.songArtist)
    writer.name("timestampMs")
    longAdapter.toJson(writer, value_.timestampMs)
    writer.name("label")
    stringAdapter.toJson(writer, value_.label)
    writer.name("colorTagHex")
    stringAdapter.toJson(writer, value_.colorTagHex)
    writer.name("loopDurationSeconds")
    intAdapter.toJson(writer, value_.loopDurationSeconds)
    writer.name("createdAt")
    longAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }
}
