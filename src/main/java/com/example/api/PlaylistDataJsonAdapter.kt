/*
 * Reads and writes PlaylistData as a JSON object through Moshi, using one shared untyped adapter
 * for the ten scalar-like fields and one list-of-maps adapter for musicas and songs. fromJson
 * keeps each field in a local variable and records in mask0 which of the twelve keys were present.
 * If every key was present it calls the constructor directly. Otherwise it calls, by reflection,
 * the Kotlin constructor that fills in defaults, so missing keys take the declared null defaults.
 * toJson writes all twelve names in a fixed order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only while the properties are initialised, to look up the delegate
 * adapters once per adapter instance.
 */
class PlaylistDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PlaylistData>() {
  /**
   * Looked up on the first fromJson call that misses a key, then reused. Two threads racing here
   * at worst repeat the lookup, and both store an equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<PlaylistData>? = null

  /**
   * The position of each name is the index selectName returns, so this order must match the when
   * branches 0–11 below. Names not in the list return -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "id",
      "nome",
      "name",
      "title",
      "capa",
      "cover",
      "coverUrl",
      "image",
      "total_musicas",
      "total_songs",
      "musicas",
      "songs",
  )

  /**
   * Shared by all ten untyped fields. With Moshi's Object handling, JSON numbers arrive as Double,
   * so a total of 12 is stored as 12.0, while strings, booleans, lists and maps keep their JSON
   * shape.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(
      Any::class.java,
      emptySet(),
      "id",
  )

  /**
   * Shared by musicas and songs. Each element becomes a Map<String, Any?> whose values are decoded
   * the same untyped way.
   */
  private val nullableListOfMapOfStringNullableAnyAdapter:
      JsonAdapter<List<Map<String, Any?>>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, Types.newParameterizedType(Map::class.java,
      String::class.java, Any::class.javaObjectType)),
      emptySet(),
      "musicas",
  )

  /**
   * 34 is the exact length of the result: 21 characters of prefix, 12 of the class name and 1 for
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("PlaylistData").append(')')
  }

  override fun fromJson(reader: JsonReader): PlaylistData {
    var id: Any? = null
    var nome: Any? = null
    var name: Any? = null
    var title: Any? = null
    var capa: Any? = null
    var cover: Any? = null
    var coverUrl: Any? = null
    var image: Any? = null
    var total_musicas: Any? = null
    var total_songs: Any? = null
    var musicas: List<Map<String, Any?>>? = null
    var songs: List<Map<String, Any?>>? = null
    // Bit i is set while parameter i (in constructor order) has not been read. Starting from -1
    // means all bits are set, that is, "use every default".
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // id
          id = nullableAnyAdapter.fromJson(reader)
          // Clears bit 0. Each branch below clears its own bit, from 0x2 for nome up to 0x800 for
          // songs. A duplicate key overwrites the earlier value and leaves the bit cleared. An
          // explicit JSON null also clears the bit and passes null.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // nome
          nome = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // name
          name = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // title
          title = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // capa
          capa = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // cover
          cover = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // coverUrl
          coverUrl = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          // image
          image = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          // total_musicas
          total_musicas = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          // total_songs
          total_songs = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          // musicas
          musicas = nullableListOfMapOfStringNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          // songs
          songs = nullableListOfMapOfStringNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be consumed as well as the name, or the next hasNext/selectName would
          // read the unknown value as if it were a key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when the low 12 bits are all cleared, meaning every key appeared. For example,
    // input with only "id" and "songs" leaves mask0 at 0xfffff7fe and takes the reflective path.
    return if (mask0 == 0xfffff000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      PlaylistData(
          id = id,
          nome = nome,
          name = name,
          title = title,
          capa = capa,
          cover = cover,
          coverUrl = coverUrl,
          image = image,
          total_musicas = total_musicas,
          total_songs = total_songs,
          musicas = musicas,
          songs = songs
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<PlaylistData> = this.constructorRef ?:
          PlaylistData::class.java.getDeclaredConstructor(Any::class.java, Any::class.java,
          Any::class.java, Any::class.java, Any::class.java, Any::class.java, Any::class.java,
          Any::class.java, Any::class.java, Any::class.java, List::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // The cache is filled only after a successful lookup. If getDeclaredConstructor throws,
          // nothing is stored and the next call retries.
          this.constructorRef = it
      }
      // mask0 goes in the int slot after the twelve values, where a set bit tells the constructor
      // to ignore the passed value and use the default. The final null fills the marker parameter.
      localConstructor.newInstance(
          id,
          nome,
          name,
          title,
          capa,
          cover,
          coverUrl,
          image,
          total_musicas,
          total_songs,
          musicas,
          songs,
          mask0,
          null
      )
    }
  }

  /**
   * A null PlaylistData is rejected here rather than written as JSON null. Callers needing that
   * must use nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: PlaylistData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is emitted even when null. Whether null entries appear in the output depends on
    // the writer's null-serialisation setting.
    writer.beginObject()
    writer.name("id")
    nullableAnyAdapter.toJson(writer, value_.id)
    writer.name("nome")
    nullableAnyAdapter.toJson(writer, value_.nome)
    writer.name("name")
    nullableAnyAdapter.toJson(writer, value_.name)
    writer.name("title")
    nullableAnyAdapter.toJson(writer, value_.title)
    writer.name("capa")
    nullableAnyAdapter.toJson(writer, value_.capa)
    writer.name("cover")
    nullableAnyAdapter.toJson(writer, value_.cover)
    writer.name("coverUrl")
    nullableAnyAdapter.toJson(writer, value_.coverUrl)
    writer.name("image")
    nullableAnyAdapter.toJson(writer, value_.image)
    writer.name("total_musicas")
    nullableAnyAdapter.toJson(writer, value_.total_musicas)
    writer.name("total_songs")
    nullableAnyAdapter.toJson(writer, value_.total_songs)
    writer.name("musicas")
    nullableListOfMapOfStringNullableAnyAdapter.toJson(writer, value_.musicas)
    writer.name("songs")
    nullableListOfMapOfStringNullableAnyAdapter.toJson(writer, value_.songs)
    writer.endObject()
  }
}
