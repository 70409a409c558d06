/*
 * Converts PlanData to and from a JSON object with 22 keys, using three delegate adapters from the
 * given Moshi for strings, ints and untyped values. fromJson walks the object once. It stores each
 * recognised key in a local, clears that key's bit in a 32-bit mask and skips unknown keys. If
 * every key was seen, it calls the primary constructor directly. Otherwise it passes the mask to
 * Kotlin's defaults constructor, which is found by reflection and cached in a volatile field.
 * toJson writes all 22 keys back in the same order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlanDataJsonAdapter(moshi: Moshi) : JsonAdapter<PlanData>() {
  /**
   * Each name's position here is the index selectName returns, so both the when branches in
   * fromJson and the mask bit (1 shl index) depend on this exact order; inserting or reordering a
   * name shifts every later field.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nome", "name", "title",
      "tipo", "plan_type", "descricao", "description", "preco", "price", "valor", "dias",
      "duracao_dias", "duration_days", "telas", "screens", "recursos", "features", "chave_pix",
      "nome_pix", "cidade_pix", "ativo")

  /**
   * Shared by every Any?-typed field (id, preco, price, valor, recursos, features, ativo); such
   * values come back as plain JSON types, so a price of 19.9 arrives as a Double and a feature
   * array as a List.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nome")

  /**
   * Uses the boxed Integer type so a JSON null can be read as null instead of failing as a
   * primitive int would.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "dias")

  /**
   * The defaults constructor is looked up on the first partial object and reused afterwards;
   * volatile makes a reference stored by one thread visible to others, and two racing threads
   * would each look up and store the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<PlanData>? = null

  /**
   * Capacity 30 is the exact length of the resulting text.
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("PlanData").append(')')
      }

  override fun fromJson(reader: JsonReader): PlanData {
    var id: Any? = null
    var nome: String? = null
    var name: String? = null
    var title: String? = null
    var tipo: String? = null
    var plan_type: String? = null
    var descricao: String? = null
    var description: String? = null
    var preco: Any? = null
    var price: Any? = null
    var valor: Any? = null
    var dias: Int? = null
    var duracao_dias: Int? = null
    var duration_days: Int? = null
    var telas: Int? = null
    var screens: Int? = null
    var recursos: Any? = null
    var features: Any? = null
    var chave_pix: String? = null
    var nome_pix: String? = null
    var cidade_pix: String? = null
    var ativo: Any? = null
    // Bit i (for i in 0..21) stays set while name i of options has not been seen; starting at -1
    // sets all 32 bits, and the upper 10 are never touched. A key present with JSON null still
    // clears its bit, so an explicit null replaces the parameter's default, and a duplicate key
    // just overwrites the local.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Each branch reads the value with the matching delegate and clears bit 1 shl index; for
      // example, key dias (index 11) clears 0x800 and key ativo (index 21) clears 0x200000.
      when (reader.selectName(options)) {
        0 -> {
             id = nullableAnyAdapter.fromJson(reader)
             mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
             nome = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
             name = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
             title = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
             tipo = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
             plan_type = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
             descricao = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
             description = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
             preco = nullableAnyAdapter.fromJson(reader)
             mask0 = mask0 and 0x00000100.inv()
        }
        9 -> {
             price = nullableAnyAdapter.fromJson(reader)
             mask0 = mask0 and 0x00000200.inv()
        }
        10 -> {
             valor = nullableAnyAdapter.fromJson(reader)
             mask0 = mask0 and 0x00000400.inv()
        }
        11 -> {
             // A fractional or non-numeric value for any of the five Int keys makes the Int
             // adapter throw instead of rounding.
             dias = nullableIntAdapter.fromJson(reader)
             mask0 = mask0 and 0x00000800.inv()
        }
        12 -> {
             duracao_dias = nullableIntAdapter.fromJson(reader)
             mask0 = mask0 and 0x00001000.inv()
        }
        13 -> {
             duration_days = nullableIntAdapter.fromJson(reader)
             mask0 = mask0 and 0x00002000.inv()
        }
        14 -> {
             telas = nullableIntAdapter.fromJson(reader)
             mask0 = mask0 and 0x00004000.inv()
        }
        15 -> {
             screens = nullableIntAdapter.fromJson(reader)
             mask0 = mask0 and 0x00008000.inv()
        }
        16 -> {
             recursos = nullableAnyAdapter.fromJson(reader)
             mask0 = mask0 and 0x00010000.inv()
        }
        17 -> {
             features = nullableAnyAdapter.fromJson(reader)
             mask0 = mask0 and 0x00020000.inv()
        }
        18 -> {
             chave_pix = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0x00040000.inv()
        }
        19 -> {
             nome_pix = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0x00080000.inv()
        }
        20 -> {
             cidade_pix = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0x00100000.inv()
        }
        21 -> {
             ativo = nullableAnyAdapter.fromJson(reader)
             mask0 = mask0 and 0x00200000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be consumed so the reader lands on the next key or
          // the end of the object.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All 22 low bits cleared means every key was present, leaving exactly 0xffc00000; an object
    // missing only ativo leaves bit 21 set (0xffe00000) and takes the reflective path instead.
    if (mask0 == 0xffc00000.toInt()) {
      return PlanData(
        id = id,
        nome = nome,
        name = name,
        title = title,
        tipo = tipo,
        plan_type = plan_type,
        descricao = descricao,
        description = description,
        preco = preco,
        price = price,
        valor = valor,
        dias = dias,
        duracao_dias = duracao_dias,
        duration_days = duration_days,
        telas = telas,
        screens = screens,
        recursos = recursos,
        features = features,
        chave_pix = chave_pix,
        nome_pix = nome_pix,
        cidade_pix = cidade_pix,
        ativo = ativo,
      )
    } else {
      // The parameter list mirrors the primary constructor, followed by an int mask and the
      // DefaultConstructorMarker type, which is the signature Kotlin gives its synthetic defaults
      // constructor; if PlanData's parameters change without this list, getDeclaredConstructor
      // throws NoSuchMethodException.
      val localConstructor: Constructor<PlanData> = this.constructorRef ?:
          PlanData::class.java.getDeclaredConstructor(Any::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Any::class.java, Any::class.java, Any::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, Any::class.java, Any::class.java,
          String::class.java, String::class.java, String::class.java, Any::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // Each set bit in mask0 tells the constructor to use that parameter's default instead of the
      // null passed for it; the marker argument is always null.
      return localConstructor.newInstance(
        id,
        nome,
        name,
        title,
        tipo,
        plan_type,
        descricao,
        description,
        preco,
        price,
        valor,
        dias,
        duracao_dias,
        duration_days,
        telas,
        screens,
        recursos,
        features,
        chave_pix,
        nome_pix,
        cidade_pix,
        ativo,
        mask0,
        /* DefaultConstructorMarker */ null,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PlanData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written in options order regardless of its value; for a null field the name is
    // followed by null, which the writer keeps or drops according to its serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    nullableAnyAdapter.toJson(writer, value_.id)
    writer.name("nome")
    nullableStringAdapter.toJson(writer, value_.nome)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("tipo")
    nullableStringAdapter.toJson(writer, value_.tipo)
    writer.name("plan_type")
    nullableStringAdapter.toJson(writer, value_.plan_type)
    writer.name("descricao")
    nullableStringAdapter.toJson(writer, value_.descricao)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("preco")
    nullableAnyAdapter.toJson(writer, value_.preco)
    writer.name("price")
    nullableAnyAdapter.toJson(writer, value_.price)
    writer.name("valor")
    nullableAnyAdapter.toJson(writer, value_.valor)
    writer.name("dias")
    nullableIntAdapter.toJson(writer, value_.dias)
    writer.name("duracao_dias")
    nullableIntAdapter.toJson(writer, value_.duracao_dias)
    writer.name("duration_days")
    nullableIntAdapter.toJson(writer, value_.duration_days)
    writer.name("telas")
    nullableIntAdapter.toJson(writer, value_.telas)
    writer.name("screens")
    nullableIntAdapter.toJson(writer, value_.screens)
    writer.name("recursos")
    nullableAnyAdapter.toJson(writer, value_.recursos)
    writer.name("features")
    nullableAnyAdapter.toJson(writer, value_.features)
    writer.name("chave_pix")
    nullableStringAdapter.toJson(writer, value_.chave_pix)
    writer.name("nome_pix")
    nullableStringAdapter.toJson(writer, value_.nome_pix)
    writer.name("cidade_pix")
    nullableStringAdapter.toJson(writer, value_.cidade_pix)
    writer.name("ativo")
    nullableAnyAdapter.toJson(writer, value_.ativo)
    writer.endObject()
  }
}
