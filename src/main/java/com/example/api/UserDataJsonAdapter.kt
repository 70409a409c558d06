/*
 * Converts between JSON objects and UserData using 25 nullable keys. fromJson reads the object
 * once. It stores each recognised key in a local, clears that key's bit in mask0, and skips keys
 * it does not know. Once the object is closed, the mask chooses between two constructors. If every
 * key arrived, it calls the plain constructor; otherwise it calls a cached reflective constructor
 * that lets absent keys fall back to the class's declared defaults. toJson writes every key in the
 * same fixed order, and both directions pass values through four shared adapters chosen by field
 * type.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only while the fields below are initialised, to look up the four
 * delegate adapters, and is not kept afterwards.
 */
public class UserDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserData>() {
  /**
   * Key order fixes what selectName returns: position n leads to branch n in fromJson and to bit n
   * of mask0, so adding or reordering a key means renumbering both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "id_str", "nome", "name",
      "email", "user_email", "senha", "password", "tipo", "codigo", "code", "pin", "codigo_pin",
      "status", "active", "acesso_gratis", "is_trial", "data_inicio_gratis", "data_fim_gratis",
      "valid_until", "validUntil", "dias_restantes", "days_remaining", "limite_conexoes",
      "conexoes_atuais")

  /**
   * This delegate is typed Any, so id accepts whatever JSON value appears: a string, a number or a
   * nested structure. The trailing name only labels the field in lookup errors.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "id")

  /**
   * One String? adapter serves all 17 string fields, though its label names only id_str.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id_str")

  /**
   * The boxed Boolean type lets a JSON null be accepted and kept as null in the three flag fields.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "active")

  /**
   * The boxed Int type lets JSON null map to null instead of failing in the four count fields.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "dias_restantes")

  /**
   * The capacity 30 is exactly the length of GeneratedJsonAdapter(UserData).
   */
  public override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("UserData").append(')') }

  @Volatile
  private var constructorRef: Constructor<UserData>? = null

  public override fun fromJson(reader: JsonReader): UserData {
    // A local left at null cannot tell an absent key from an explicit JSON null, so mask0 below
    // records which keys were actually seen.
    var id: Any? = null
    var id_str: String? = null
    var nome: String? = null
    var name: String? = null
    var email: String? = null
    var user_email: String? = null
    var senha: String? = null
    var password: String? = null
    var tipo: String? = null
    var codigo: String? = null
    var code: String? = null
    var pin: String? = null
    var codigo_pin: String? = null
    var status: String? = null
    var active: Boolean? = null
    var acesso_gratis: Boolean? = null
    var is_trial: Boolean? = null
    var data_inicio_gratis: String? = null
    var data_fim_gratis: String? = null
    var valid_until: String? = null
    var validUntil: String? = null
    var dias_restantes: Int? = null
    var days_remaining: Int? = null
    var limite_conexoes: Int? = null
    var conexoes_atuais: Int? = null
    // mask0 starts with all 32 bits set, and key n clears bit n. Bits still set among 0 to 24 mark
    // keys never seen, and bits 25 to 31 are never touched.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for any name not listed there.
      when (reader.selectName(options)) {
        0 -> {
          id = nullableAnyAdapter.fromJson(reader)
          // Example: id clears bit 0, turning -1 (0xffffffff) into 0xfffffffe. A repeated id
          // overwrites the value and leaves the bit cleared.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          id_str = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          nome = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          user_email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          senha = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          password = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          tipo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          codigo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          code = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          pin = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          codigo_pin = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          // An explicit JSON null still clears the bit, so the constructor receives null rather
          // than that parameter's default.
          active = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          acesso_gratis = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          is_trial = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          data_inicio_gratis = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          data_fim_gratis = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          valid_until = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          validUntil = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          dias_restantes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          days_remaining = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          limite_conexoes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          conexoes_atuais = nullableIntAdapter.fromJson(reader)
          // Index 24 clears bit 24; once all 25 keys have appeared, only bits 25 to 31 remain set.
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its whole value, including any nested objects or arrays,
          // leaves the reader on the next key.
          reader.skipValue()
        }
      }
    }
    // The closing brace is consumed before any construction, so the reader ends just past this
    // object even if building later throws.
    reader.endObject()
    // 0xfe000000 has exactly bits 25 to 31 set, meaning every key was present and no default is
    // needed. Example: input holding only id and email leaves mask0 at 0xffffffee, so the
    // reflective branch below runs.
    if (mask0 == 0xfe000000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UserData(
        id as Any?,
        id_str as String?,
        nome as String?,
        name as String?,
        email as String?,
        user_email as String?,
        senha as String?,
        password as String?,
        tipo as String?,
        codigo as String?,
        code as String?,
        pin as String?,
        codigo_pin as String?,
        status as String?,
        active as Boolean?,
        acesso_gratis as Boolean?,
        is_trial as Boolean?,
        data_inicio_gratis as String?,
        data_fim_gratis as String?,
        valid_until as String?,
        validUntil as String?,
        dias_restantes as Int?,
        days_remaining as Int?,
        limite_conexoes as Int?,
        conexoes_atuais as Int?
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<UserData> = this.constructorRef ?:
          UserData::class.java.getDeclaredConstructor(Any::class.java, String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              Boolean::class.javaObjectType, Boolean::class.javaObjectType,
              Boolean::class.javaObjectType, String::class.java,
              String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
              Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // mask0 is passed as the synthetic constructor's defaults bitmask. A set bit among 0 to 24
      // makes it ignore the passed null and use that parameter's declared default, where one
      // exists. The trailing null fills the DefaultConstructorMarker slot.
      return localConstructor.newInstance(
          id,
          id_str,
          nome,
          name,
          email,
          user_email,
          senha,
          password,
          tipo,
          codigo,
          code,
          pin,
          codigo_pin,
          status,
          active,
          acesso_gratis,
          is_trial,
          data_inicio_gratis,
          data_fim_gratis,
          valid_until,
          validUntil,
          dias_restantes,
          days_remaining,
          limite_conexoes,
          conexoes_atuais,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  /**
   * Writes all 25 keys in options order, handing null values to the delegates. Whether a null pair
   * reaches the output depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: UserData?): Unit {
    // Only a whole null UserData is rejected here; null fields are written normally below.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Each name written here must match its options string, or reading the output back sends that
    // value into the skip branch and loses it.
    writer.beginObject()
    writer.name("id")
    nullableAnyAdapter.toJson(writer, value_.id)
    writer.name("id_str")
    nullableStringAdapter.toJson(writer, value_.id_str)
    writer.name("nome")
    nullableStringAdapter.toJson(writer, value_.nome)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("user_email")
    nullableStringAdapter.toJson(writer, value_.user_email)
    writer.name("senha")
    nullableStringAdapter.toJson(writer, value_.senha)
    writer.name("password")
    nullableStringAdapter.toJson(writer, value_.password)
    writer.name("tipo")
    nullableStringAdapter.toJson(writer, value_.tipo)
    writer.name("codigo")
    nullableStringAdapter.toJson(writer, value_.codigo)
    writer.name("code")
    nullableStringAdapter.toJson(writer, value_.code)
    writer.name("pin")
    nullableStringAdapter.toJson(writer, value_.pin)
    writer.name("codigo_pin")
    nullableStringAdapter.toJson(writer, value_.codigo_pin)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("active")
    nullableBooleanAdapter.toJson(writer, value_.active)
    writer.name("acesso_gratis")
    nullableBooleanAdapter.toJson(writer, value_.acesso_gratis)
    writer.name("is_trial")
    nullableBooleanAdapter.toJson(writer, value_.is_trial)
    writer.name("data_inicio_gratis")
    nullableStringAdapter.toJson(writer, value_.data_inicio_gratis)
    writer.name("data_fim_gratis")
    nullableStringAdapter.toJson(writer, value_.data_fim_gratis)
    writer.name("valid_until")
    nullableStringAdapter.toJson(writer, value_.valid_until)
    writer.name("validUntil")
    nullableStringAdapter.toJson(writer, value_.validUntil)
    writer.name("dias_restantes")
    nullableIntAdapter.toJson(writer, value_.dias_restantes)
    writer.name("days_remaining")
    nullableIntAdapter.toJson(writer, value_.days_remaining)
    writer.name("limite_conexoes")
    nullableIntAdapter.toJson(writer, value_.limite_conexoes)
    writer.name("conexoes_atuais")
    nullableIntAdapter.toJson(writer, value_.conexoes_atuais)
    writer.endObject()
  }
}
