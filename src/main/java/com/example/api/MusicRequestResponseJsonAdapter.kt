/*
 * Converts MusicRequestResponse to and from JSON with Moshi, covering its seventeen properties by
 * exact key name. The constructor asks Moshi once for a delegate adapter per value type, and
 * several properties share each delegate. fromJson matches each key against the options table and
 * reads the value into a local variable with the matching delegate. It skips unknown keys and
 * builds the object once the closing brace is read. toJson writes the keys back in the same order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class MusicRequestResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MusicRequestResponse>() {
  /**
   * The position of each name is the index that selectName returns, and the when branches in
   * fromJson depend on it. Inserting or reordering a name here without renumbering those branches
   * would send values into the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "sucesso", "message",
      "mensagem", "erro", "error", "request_id", "id", "status", "request", "pedido", "count",
      "total", "data", "pedidos", "requests", "itens")

  /**
   * Boolean::class.java is the primitive type, so this delegate reads only true or false. A JSON
   * null for success is rejected rather than turned into null.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  /**
   * The boxed type gives a delegate that accepts JSON null, which leaves sucesso null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "sucesso")

  /**
   * This one delegate serves message, mensagem, erro, error and status. The label names only the
   * first of them.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  /**
   * Moshi's untyped reading returns numbers as Double, so a request_id of 7 is stored as 7.0,
   * which is still non-null for isSuccess.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "request_id")

  /**
   * This map delegate is shared by request and pedido.
   */
  private val nullableMapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.java), emptySet(), "request")

  /**
   * A number with a fraction, such as 2.5, fails for count or total instead of being rounded.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "count")

  /**
   * This delegate reads each element with Moshi's MusicRequestItem adapter and is shared by all
   * four list properties.
   */
  private val nullableListOfMusicRequestItemAdapter:
      JsonAdapter<List<MusicRequestItem>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      MusicRequestItem::class.java), emptySet(), "data")

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("MusicRequestResponse").append(')') }

  public override fun fromJson(reader: JsonReader): MusicRequestResponse {
    // success starts false, so a reply without that key decodes the same as "success": false.
    var success: Boolean? = false
    // The rest start null, so an absent key and an explicit null give the same result.
    var sucesso: Boolean? = null
    var message: String? = null
    var mensagem: String? = null
    var erro: String? = null
    var error: String? = null
    var request_id: Any? = null
    var id: Any? = null
    var status: String? = null
    var request: Map<String, Any?>? = null
    var pedido: Map<String, Any?>? = null
    var count: Int? = null
    var total: Int? = null
    var data: List<MusicRequestItem>? = null
    var pedidos: List<MusicRequestItem>? = null
    var requests: List<MusicRequestItem>? = null
    var itens: List<MusicRequestItem>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears more than once, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        // An explicit null here raises an error naming the success property instead of falling
        // back to false.
        0 -> success = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("success", "success", reader)
        1 -> sucesso = nullableBooleanAdapter.fromJson(reader)
        2 -> message = nullableStringAdapter.fromJson(reader)
        3 -> mensagem = nullableStringAdapter.fromJson(reader)
        4 -> erro = nullableStringAdapter.fromJson(reader)
        5 -> error = nullableStringAdapter.fromJson(reader)
        6 -> request_id = nullableAnyAdapter.fromJson(reader)
        7 -> id = nullableAnyAdapter.fromJson(reader)
        8 -> status = nullableStringAdapter.fromJson(reader)
        9 -> request = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
        10 -> pedido = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
        11 -> count = nullableIntAdapter.fromJson(reader)
        12 -> total = nullableIntAdapter.fromJson(reader)
        13 -> data = nullableListOfMusicRequestItemAdapter.fromJson(reader)
        14 -> pedidos = nullableListOfMusicRequestItemAdapter.fromJson(reader)
        15 -> requests = nullableListOfMusicRequestItemAdapter.fromJson(reader)
        16 -> itens = nullableListOfMusicRequestItemAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // This discards a whole nested object or array under the unknown key, not just its first
          // token.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every property is passed explicitly, so the data class defaults never apply when decoding
    // through this adapter.
    return MusicRequestResponse(
        success = success ?: false,
        sucesso = sucesso,
        message = message,
        mensagem = mensagem,
        erro = erro,
        error = error,
        request_id = request_id,
        id = id,
        status = status,
        request = request,
        pedido = pedido,
        count = count,
        total = total,
        data = data,
        pedidos = pedidos,
        requests = requests,
        itens = itens,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MusicRequestResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All seventeen keys are written, even those holding null. Whether the null pairs appear in
    // the output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("sucesso")
    nullableBooleanAdapter.toJson(writer, value_.sucesso)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("mensagem")
    nullableStringAdapter.toJson(writer, value_.mensagem)
    writer.name("erro")
    nullableStringAdapter.toJson(writer, value_.erro)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.name("request_id")
    // An Any value is written according to its runtime type, so a Double read earlier comes out as
    // a JSON number.
    nullableAnyAdapter.toJson(writer, value_.request_id)
    writer.name("id")
    nullableAnyAdapter.toJson(writer, value_.id)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("request")
    nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.request)
    writer.name("pedido")
    nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.pedido)
    writer.name("count")
    nullableIntAdapter.toJson(writer, value_.count)
    writer.name("total")
    nullableIntAdapter.toJson(writer, value_.total)
    writer.name("data")
    nullableListOfMusicRequestItemAdapter.toJson(writer, value_.data)
    writer.name("pedidos")
    nullableListOfMusicRequestItemAdapter.toJson(writer, value_.pedidos)
    writer.name("requests")
    nullableListOfMusicRequestItemAdapter.toJson(writer, value_.requests)
    writer.name("itens")
    nullableListOfMusicRequestItemAdapter.toJson(writer, value_.itens)
    writer.endObject()
  }
}
