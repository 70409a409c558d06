/*
 * Reads and writes CatalogData as a JSON object with optional songs and settings keys. The list
 * goes through a List<CatalogSongItem> adapter and the settings object through a CatalogSettings
 * adapter. fromJson tracks the keys it has seen in a bitmask and calls the plain constructor only
 * when both appeared; otherwise it invokes a cached defaults constructor with that mask.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CatalogDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CatalogData>() {
  /**
   * Index 0 maps to songs and mask bit 0; index 1 maps to settings and mask bit 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("songs", "settings")

  /**
   * Built with Types.newParameterizedType so that Moshi resolves the element type CatalogSongItem
   * rather than a raw List.
   */
  private val nullableListOfCatalogSongItemAdapter: JsonAdapter<List<CatalogSongItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CatalogSongItem::class.java),
      emptySet(), "songs")

  private val nullableCatalogSettingsAdapter: JsonAdapter<CatalogSettings?> =
      moshi.adapter(CatalogSettings::class.java, emptySet(), "settings")

  @Volatile
  private var constructorRef: Constructor<CatalogData>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"CatalogData"})"

  override fun fromJson(reader: JsonReader): CatalogData {
    var songs: List<CatalogSongItem>? = null
    var settings: CatalogSettings? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          songs = nullableListOfCatalogSongItemAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          settings = nullableCatalogSettingsAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
      }
    }
    reader.endObject()
    // Both low bits cleared means both keys were present. With only "songs" in the JSON the mask
    // stays 0xfffffffe, with bit 1 still set, so settings gets its default.
    if (mask0 == 0xfffffffc.toInt()) {
      return CatalogData(
        songs = songs,
        settings = settings,
      )
    } else {
      // The reflective lookup happens once and is then cached in constructorRef; the null argument
      // below fills the marker slot.
      val localConstructor: Constructor<CatalogData> = this.constructorRef ?:
          CatalogData::class.java.getDeclaredConstructor(List::class.java,
          CatalogSettings::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          songs,
          settings,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CatalogData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("songs")
    nullableListOfCatalogSongItemAdapter.toJson(writer, value_.songs)
    writer.name("settings")
    nullableCatalogSettingsAdapter.toJson(writer, value_.settings)
    writer.endObject()
  }
}
