/*
 * Converts PingOnlineRequest to and from JSON objects with 29 keys, each mapped to a nullable
 * string property of the same name. fromJson reads keys in any order through one shared string
 * adapter and records in a bit mask which keys appeared. It then builds the object with the normal
 * constructor if every key appeared. If any key was missing, it uses the Kotlin defaults
 * constructor, which it finds by reflection once and caches. toJson writes all 29 names back in
 * the fixed order of the options list.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PingOnlineRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PingOnlineRequest>() {
  /**
   * The order of keys here sets the index that selectName returns, so mac is 0 and versao_android
   * is 28. The when branches in fromJson and their mask bits depend on this order, so adding or
   * reordering a key means renumbering both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mac", "mac_address",
      "device_mac", "device_id", "deviceId", "did", "android_id", "androidId", "versao_app",
      "version", "codigo", "code", "pin", "codigo_pin", "email", "user_email", "client_email",
      "nome", "name", "user_name", "client_name", "status", "status_app", "musica_atual",
      "song_id", "song_title", "model", "fabricante", "versao_android")

  /**
   * One adapter serves every property because all 29 are String?; "mac" is only the property name
   * passed to the lookup and does not limit the adapter to that field.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "mac")

  @Volatile
  private var constructorRef: Constructor<PingOnlineRequest>? = null

  /**
   * A capacity of 39 is the exact length of the result: 21 characters of prefix, 17 for the class
   * name, and the closing parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PingOnlineRequest").append(')') }

  /**
   * Expects the reader to be at the start of a JSON object and consumes it through its closing
   * brace. If a key is repeated in the input, the property keeps the last value read.
   */
  @OptIn(ExperimentalStdlibApi::class)
  override fun fromJson(reader: JsonReader): PingOnlineRequest {
    var mac: String? = null
    var mac_address: String? = null
    var device_mac: String? = null
    var device_id: String? = null
    var deviceId: String? = null
    var did: String? = null
    var android_id: String? = null
    var androidId: String? = null
    var versao_app: String? = null
    var version: String? = null
    var codigo: String? = null
    var code: String? = null
    var pin: String? = null
    var codigo_pin: String? = null
    var email: String? = null
    var user_email: String? = null
    var client_email: String? = null
    var nome: String? = null
    var name: String? = null
    var user_name: String? = null
    var client_name: String? = null
    var status: String? = null
    var status_app: String? = null
    var musica_atual: String? = null
    var song_id: String? = null
    var song_title: String? = null
    var model: String? = null
    var fabricante: String? = null
    var versao_android: String? = null
    // Starts with all 32 bits set, and each branch below clears the bit for its key index. A bit
    // left set means that key never appeared and the constructor should use its default. An
    // explicit JSON null still clears the bit, so that property gets null instead of its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Example: for {"mac":"aa","pin":"1"}, index 0 clears bit 0x1 and index 12 clears bit
      // 0x1000, leaving mask0 at 0xFFFFEFFE.
      when (reader.selectName(options)) {
        0 -> {
          mac = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          mac_address = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          device_mac = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          device_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          deviceId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          did = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          android_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          androidId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
          versao_app = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000100.inv()
        }
        9 -> {
          version = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000200.inv()
        }
        10 -> {
          codigo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000400.inv()
        }
        11 -> {
          code = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000800.inv()
        }
        12 -> {
          pin = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00001000.inv()
        }
        13 -> {
          codigo_pin = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00002000.inv()
        }
        14 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00004000.inv()
        }
        15 -> {
          user_email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00008000.inv()
        }
        16 -> {
          client_email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00010000.inv()
        }
        17 -> {
          nome = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00020000.inv()
        }
        18 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00040000.inv()
        }
        19 -> {
          user_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00080000.inv()
        }
        20 -> {
          client_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00100000.inv()
        }
        21 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00200000.inv()
        }
        22 -> {
          status_app = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00400000.inv()
        }
        23 -> {
          musica_atual = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00800000.inv()
        }
        24 -> {
          song_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x01000000.inv()
        }
        25 -> {
          song_title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x02000000.inv()
        }
        26 -> {
          model = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x04000000.inv()
        }
        27 -> {
          fabricante = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x08000000.inv()
        }
        28 -> {
          versao_android = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10000000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including nested objects or arrays, so
          // unrecognised keys are passed over and their data is dropped.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace; the mask is final only after this point.
    reader.endObject()
    // 0xe0000000 has only bits 29 to 31 set, and no branch touches those bits. The mask equals it
    // only when all 29 keys were read, so every argument is known and no defaults are needed.
    if (mask0 == 0xe0000000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PingOnlineRequest(
          mac = mac,
          mac_address = mac_address,
          device_mac = device_mac,
          device_id = device_id,
          deviceId = deviceId,
          did = did,
          android_id = android_id,
          androidId = androidId,
          versao_app = versao_app,
          version = version,
          codigo = codigo,
          code = code,
          pin = pin,
          codigo_pin = codigo_pin,
          email = email,
          user_email = user_email,
          client_email = client_email,
          nome = nome,
          name = name,
          user_name = user_name,
          client_name = client_name,
          status = status,
          status_app = status_app,
          musica_atual = musica_atual,
          song_id = song_id,
          song_title = song_title,
          model = model,
          fabricante = fabricante,
          versao_android = versao_android
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor marker
      val localConstructor: Constructor<PingOnlineRequest> = this.constructorRef ?:
          PingOnlineRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      // mask0 fills the defaults constructor's Int parameter, where each set bit makes Kotlin use
      // that parameter's default and ignore the null passed for it. The trailing null fills the
      // marker parameter, which exists only to keep this constructor's signature distinct from the
      // primary one.
      val localResult: PingOnlineRequest = localConstructor.newInstance(
          mac,
          mac_address,
          device_mac,
          device_id,
          deviceId,
          did,
          android_id,
          androidId,
          versao_app,
          version,
          codigo,
          code,
          pin,
          codigo_pin,
          email,
          user_email,
          client_email,
          nome,
          name,
          user_name,
          client_name,
          status,
          status_app,
          musica_atual,
          song_id,
          song_title,
          model,
          fabricante,
          versao_android,
          mask0,
          /* DefaultConstructorMarker */ null)
      return localResult
    }
  }

  /**
   * Writes every property in the order of the options list, including null ones; whether null
   * entries appear in the output depends on the writer's serializeNulls setting. A null value_
   * throws, so callers that may pass null need the nullSafe wrapper.
   */
  override fun toJson(writer: JsonWriter, value_: PingOnlineRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Inside an object the writer needs a name before each value, so every property writes a name
    // call first and then its value.
    writer.beginObject()
    writer.name("mac")
    nullableStringAdapter.toJson(writer, value_.mac)
    writer.name("mac_address")
    nullableStringAdapter.toJson(writer, value_.mac_address)
    writer.name("device_mac")
    nullableStringAdapter.toJson(writer, value_.device_mac)
    writer.name("device_id")
    nullableStringAdapter.toJson(writer, value_.device_id)
    writer.name("deviceId")
    nullableStringAdapter.toJson(writer, value_.deviceId)
    writer.name("did")
    nullableStringAdapter.toJson(writer, value_.did)
    writer.name("android_id")
    nullableStringAdapter.toJson(writer, value_.android_id)
    writer.name("androidId")
    nullableStringAdapter.toJson(writer, value_.androidId)
    writer.name("versao_app")
    nullableStringAdapter.toJson(writer, value_.versao_app)
    writer.name("version")
    nullableStringAdapter.toJson(writer, value_.version)
    writer.name("codigo")
    nullableStringAdapter.toJson(writer, value_.codigo)
    writer.name("code")
    nullableStringAdapter.toJson(writer, value_.code)
    writer.name("pin")
    nullableStringAdapter.toJson(writer, value_.pin)
    writer.name("codigo_pin")
    nullableStringAdapter.toJson(writer, value_.codigo_pin)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("user_email")
    nullableStringAdapter.toJson(writer, value_.user_email)
    writer.name("client_email")
    nullableStringAdapter.toJson(writer, value_.client_email)
    writer.name("nome")
    nullableStringAdapter.toJson(writer, value_.nome)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("user_name")
    nullableStringAdapter.toJson(writer, value_.user_name)
    writer.name("client_name")
    nullableStringAdapter.toJson(writer, value_.client_name)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("status_app")
    nullableStringAdapter.toJson(writer, value_.status_app)
    writer.name("musica_atual")
    nullableStringAdapter.toJson(writer, value_.musica_atual)
    writer.name("song_id")
    nullableStringAdapter.toJson(writer, value_.song_id)
    writer.name("song_title")
    nullableStringAdapter.toJson(writer, value_.song_title)
    writer.name("model")
    nullableStringAdapter.toJson(writer, value_.model)
    writer.name("fabricante")
    nullableStringAdapter.toJson(writer, value_.fabricante)
    writer.name("versao_android")
    nullableStringAdapter.toJson(writer, value_.versao_android)
    writer.endObject()
  }
}
