/*
 * Reads and writes ReferralData as a JSON object with ten keys. fromJson routes each recognised
 * key, by its index in options, to one of three delegate adapters and clears that key's bit in
 * mask0. After the object closes, the mask decides between the plain constructor and Kotlin's
 * default-argument constructor, which fills missing keys from the declared defaults in
 * ReferralData. toJson writes all ten keys in declaration order. The default-argument constructor
 * is looked up once and kept in constructorRef.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReferralDataJsonAdapter(moshi: Moshi) : JsonAdapter<ReferralData>() {

  /**
   * Indices 0 to 9 follow this list, and they must line up with the when branches: the branch for
   * index n clears bit n of mask0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("codigo",
      "link_compartilhamento", "total_indicacoes", "confirmadas", "pendentes", "dias_ganhos",
      "limite", "restantes", "dias_por_indicacao", "indicacoes")

  /**
   * One String adapter serves both codigo and link_compartilhamento; the name passed here only
   * labels Moshi error messages.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "codigo")

  /**
   * All seven Int properties share this adapter. The boxed Integer type lets a JSON null be
   * accepted and kept as null rather than replaced by a default.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "total_indicacoes")

  /**
   * It is built for the parameterized type List<IndicacaoItem>, so conversion of the elements is
   * resolved through the Moshi instance passed in.
   */
  private val nullableListOfIndicacaoItemAdapter: JsonAdapter<List<IndicacaoItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, IndicacaoItem::class.java),
      emptySet(), "indicacoes")

  /**
   * It is cached after the first object that lacks a key. Concurrent first uses may each look it
   * up, and any stored value is equivalent.
   */
  @Volatile
  private var constructorRef: Constructor<ReferralData>? = null

  /**
   * A capacity of 34 is exactly the length of the result: 21 + 12 + 1 characters.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ReferralData").append(')')
  }

  override fun fromJson(reader: JsonReader): ReferralData {
    var codigo: String? = null
    var link_compartilhamento: String? = null
    var total_indicacoes: Int? = null
    var confirmadas: Int? = null
    var pendentes: Int? = null
    var dias_ganhos: Int? = null
    var limite: Int? = null
    var restantes: Int? = null
    var dias_por_indicacao: Int? = null
    var indicacoes: List<IndicacaoItem>? = null
    // Each cleared bit marks a property that was present in the JSON
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          codigo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          link_compartilhamento = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          total_indicacoes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          confirmadas = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          pendentes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          dias_ganhos = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          limite = nullableIntAdapter.fromJson(reader)
          // Example: {"limite": null} clears bit 6 and stores null, so the result keeps limite
          // null; leaving the key out keeps bit 6 set and yields 20.
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          restantes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          dias_por_indicacao = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          indicacoes = nullableListOfIndicacaoItemAdapter.fromJson(reader)
          // Bit 9 is the highest one used; bits 10 to 31 stay set throughout.
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        -1 -> {
          // An unmatched name returns -1. Both the name and the value are skipped, so the next
          // hasNext check sees the following key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Ten cleared low bits give 0xfffffc00, meaning every key appeared and no default has to be
    // applied.
    if (mask0 == 0xfffffc00.toInt()) {
      return ReferralData(
        codigo = codigo,
        link_compartilhamento = link_compartilhamento,
        total_indicacoes = total_indicacoes,
        confirmadas = confirmadas,
        pendentes = pendentes,
        dias_ganhos = dias_ganhos,
        limite = limite,
        restantes = restantes,
        dias_por_indicacao = dias_por_indicacao,
        indicacoes = indicacoes,
      )
    } else {
      // Missing properties get their defaults through the synthetic constructor
      @Suppress("UNCHECKED_CAST")
      var localConstructor = constructorRef
      if (localConstructor == null) {
        // The lookup lists the ten property types in declaration order, then the int mask and the
        // marker type. A property added to ReferralData must also appear here and in the
        // newInstance arguments, or getDeclaredConstructor throws NoSuchMethodException.
        localConstructor = ReferralData::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, Int::class.javaObjectType,
            Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
            Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
            List::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).apply {
          constructorRef = this
        }
      }
      // Each bit still set in mask0 makes the constructor use that parameter's default. Example:
      // JSON with only codigo leaves bits 1 to 9 set, giving four counters of 0, limite and
      // restantes of 20, dias_por_indicacao of 7, and null for link_compartilhamento and
      // indicacoes. The final null fills the DefaultConstructorMarker parameter.
      return localConstructor.newInstance(
          codigo,
          link_compartilhamento,
          total_indicacoes,
          confirmadas,
          pendentes,
          dias_ganhos,
          limite,
          restantes,
          dias_por_indicacao,
          indicacoes,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ReferralData?) {
    // Null input throws instead of writing a JSON null; wrapping the adapter in nullSafe() handles
    // that case.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    // Keys are written in declaration order whatever values they hold. Null values go to the
    // delegate adapters, and the writer's serializeNulls setting decides whether they appear.
    writer.beginObject()
    writer.name("codigo")
    nullableStringAdapter.toJson(writer, value_.codigo)
    writer.name("link_compartilhamento")
    nullableStringAdapter.toJson(writer, value_.link_compartilhamento)
    writer.name("total_indicacoes")
    nullableIntAdapter.toJson(writer, value_.total_indicacoes)
    writer.name("confirmadas")
    nullableIntAdapter.toJson(writer, value_.confirmadas)
    writer.name("pendentes")
    nullableIntAdapter.toJson(writer, value_.pendentes)
    writer.name("dias_ganhos")
    nullableIntAdapter.toJson(writer, value_.dias_ganhos)
    writer.name("limite")
    nullableIntAdapter.toJson(writer, value_.limite)
    writer.name("restantes")
    nullableIntAdapter.toJson(writer, value_.restantes)
    writer.name("dias_por_indicacao")
    nullableIntAdapter.toJson(writer, value_.dias_por_indicacao)
    writer.name("indicacoes")
    nullableListOfIndicacaoItemAdapter.toJson(writer, value_.indicacoes)
    writer.endObject()
  }
}
