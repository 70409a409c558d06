/*
 * Converts MusicRequestCreate to and from JSON objects with Moshi, pairing each of 51 JSON keys
 * with the constructor parameter of the same name. fromJson reads keys in any order into local
 * variables and records in two bitmasks which parameters were present. If every parameter that has
 * a default was supplied, it calls the constructor directly. Otherwise it calls the
 * default-argument constructor through reflection, which it caches in constructorRef. toJson
 * writes every property back under its own key in a fixed order; aliases such as user_id and
 * userId stay separate values and are never merged.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi supplies the delegate adapters once at construction. After that the instance holds only
 * those adapters and the cached constructor, so it can be reused across reads and writes.
 */
public class MusicRequestCreateJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MusicRequestCreate>() {
  /**
   * Key table for selectName. Each name's position is the index matched by fromJson's when
   * branches, and it also fixes which mask bit gets cleared: 0–31 in mask0, and 32–50 as bits 0–18
   * of mask1. Reordering or inserting a name shifts every later branch and bit, so this list, the
   * branches and the constructor parameter order must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user_id", "userId", "client_id",
      "clientId", "user_name", "userName", "client_name", "clientName", "name", "nome", "user_email",
      "userEmail", "client_email", "clientEmail", "email", "mail", "license_key", "licenseKey",
      "codigo", "code", "device_id", "deviceId", "mac", "songId", "songTitle", "customer",
      "tableNum", "amount", "type", "tipo", "title", "musica", "musica_titulo", "musica_nome",
      "song_name", "artist", "artista", "artista_nome", "artist_name", "genre", "genero", "year",
      "ano", "notes", "observacao", "observacoes", "obs", "cliente_nome", "cliente_email",
      "cliente_codigo", "cliente_id")

  /**
   * Reads and writes String values that may be JSON null, and is shared by every optional text
   * property; the "user_id" argument only names the field in error messages.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "user_id")

  /**
   * Boxed Double adapter used by amount alone, so a JSON null stays null instead of becoming a
   * primitive value.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "amount")

  /**
   * Non-null String adapter shared by type, tipo, title, musica, musica_titulo, artist and
   * artista; each call site turns a null result into an unexpectedNull error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  @Volatile
  private var constructorRef: Constructor<MusicRequestCreate>? = null

  /**
   * Names the adapter and its target type for debugging output; 40 is only the builder's initial
   * capacity.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("MusicRequestCreate").append(')') }

  /**
   * Parses one JSON object into a MusicRequestCreate. It throws on a missing title or artist, or
   * on an explicit null for any of the seven non-null strings. Unknown keys are skipped, and a key
   * that appears twice keeps its last value.
   */
  public override fun fromJson(reader: JsonReader): MusicRequestCreate {
    var user_id: String? = null
    var userId: String? = null
    var client_id: String? = null
    var clientId: String? = null
    var user_name: String? = null
    var userName: String? = null
    var client_name: String? = null
    var clientName: String? = null
    var name: String? = null
    var nome: String? = null
    var user_email: String? = null
    var userEmail: String? = null
    var client_email: String? = null
    var clientEmail: String? = null
    var email: String? = null
    var mail: String? = null
    var license_key: String? = null
    var licenseKey: String? = null
    var codigo: String? = null
    var code: String? = null
    var device_id: String? = null
    var deviceId: String? = null
    var mac: String? = null
    var songId: String? = null
    var songTitle: String? = null
    var customer: String? = null
    var tableNum: String? = null
    var amount: Double? = null
    var type: String? = null
    var tipo: String? = null
    var title: String? = null
    var musica: String? = null
    var musica_titulo: String? = null
    var musica_nome: String? = null
    var song_name: String? = null
    var artist: String? = null
    var artista: String? = null
    var artista_nome: String? = null
    var artist_name: String? = null
    var genre: String? = null
    var genero: String? = null
    var year: String? = null
    var ano: String? = null
    var notes: String? = null
    var observacao: String? = null
    var observacoes: String? = null
    var obs: String? = null
    var cliente_nome: String? = null
    var cliente_email: String? = null
    var cliente_codigo: String? = null
    var cliente_id: String? = null
    // A set bit means the parameter was not supplied and should take its default. Both masks start
    // at -1 (all bits set), and each read clears its own bit. Bit i of mask0 stands for parameter
    // i and bit j of mask1 for parameter 32 + j; two ints are needed because there are 51
    // parameters.
    var mask0 = -1
    var mask1 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's position in options, or -1 for a key that is not in the
      // table.
      when (reader.selectName(options)) {
        0 -> {
          user_id = nullableStringAdapter.fromJson(reader)
          // Clears bit 0 even when the value was JSON null, so an explicit null counts as supplied
          // and overrides the property's default.
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          userId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          client_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          clientId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          user_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (16.inv())
        }
        5 -> {
          userName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (32.inv())
        }
        6 -> {
          client_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (64.inv())
        }
        7 -> {
          clientName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (128.inv())
        }
        8 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (256.inv())
        }
        9 -> {
          nome = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (512.inv())
        }
        10 -> {
          user_email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1024.inv())
        }
        11 -> {
          userEmail = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2048.inv())
        }
        12 -> {
          client_email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4096.inv())
        }
        13 -> {
          clientEmail = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (8192.inv())
        }
        14 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (16384.inv())
        }
        15 -> {
          mail = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (32768.inv())
        }
        16 -> {
          license_key = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (65536.inv())
        }
        17 -> {
          licenseKey = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (131072.inv())
        }
        18 -> {
          codigo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (262144.inv())
        }
        19 -> {
          code = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (524288.inv())
        }
        20 -> {
          device_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1048576.inv())
        }
        21 -> {
          deviceId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2097152.inv())
        }
        22 -> {
          mac = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4194304.inv())
        }
        23 -> {
          songId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (8388608.inv())
        }
        24 -> {
          songTitle = nullableStringAdapter.fromJson(reader)
          // From bit 24 upward the mask is written as a negative literal, but it is still the
          // complement of one bit, here 1 shl 24.
          mask0 = mask0 and (-16777217) //0xfeffffff.toInt()
        }
        25 -> {
          customer = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (-33554433) //0xfdffffff.toInt()
        }
        26 -> {
          tableNum = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (-67108865) //0xfbffffff.toInt()
        }
        27 -> {
          amount = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (-134217729) //0xf7ffffff.toInt()
        }
        28 -> {
          // A JSON null for type throws here, so it never reaches the constructor.
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and (-268435457) //0xefffffff.toInt()
        }
        29 -> {
          tipo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tipo", "tipo", reader)
          mask0 = mask0 and (-536870913) //0xdfffffff.toInt()
        }
        30 -> {
          // title clears no bit because it has no default. Bit 30 of mask0 therefore stays set,
          // and title is null-checked separately before construction.
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
        }
        31 -> {
          musica = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("musica", "musica",
              reader)
          // Clears bit 31, the sign bit and last bit of mask0, with the positive mask 0x7fffffff.
          mask0 = mask0 and 2147483647 //0x7fffffff
        }
        32 -> {
          musica_titulo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("musica_titulo",
              "musica_titulo", reader)
          // Parameters from index 32 onward use mask1, starting again at bit 0.
          mask1 = mask1 and (1.inv())
        }
        33 -> {
          musica_nome = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (2.inv())
        }
        34 -> {
          song_name = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (4.inv())
        }
        35 -> {
          // Like title, artist has no default and clears no bit, which leaves bit 3 of mask1 set.
          artist = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("artist", "artist",
              reader)
        }
        36 -> {
          artista = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("artista", "artista",
              reader)
          mask1 = mask1 and (16.inv())
        }
        37 -> {
          artista_nome = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (32.inv())
        }
        38 -> {
          artist_name = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (64.inv())
        }
        39 -> {
          genre = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (128.inv())
        }
        40 -> {
          genero = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (256.inv())
        }
        41 -> {
          year = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (512.inv())
        }
        42 -> {
          ano = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (1024.inv())
        }
        43 -> {
          notes = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (2048.inv())
        }
        44 -> {
          observacao = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (4096.inv())
        }
        45 -> {
          observacoes = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (8192.inv())
        }
        46 -> {
          obs = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (16384.inv())
        }
        47 -> {
          cliente_nome = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (32768.inv())
        }
        48 -> {
          cliente_email = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (65536.inv())
        }
        49 -> {
          cliente_codigo = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (131072.inv())
        }
        50 -> {
          cliente_id = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (262144.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue drops the whole value, including nested objects or arrays, so an unknown key
          // never fails the read.
          reader.skipValue()
        }
      }
    }
    // Verifies that the object closes here, leaving the reader just past this object.
    reader.endObject()
    // Takes the fast path only when every defaulted parameter was supplied. 0x40000000 leaves only
    // bit 30 (title) set in mask0. -524280 is 0xFFF80008: bits 19–31, which map to no parameter,
    // plus bit 3 (artist). Example: if artista is absent, bit 4 stays set and mask1 is -524264, so
    // the test fails and the reflective path below runs. A payload containing all 51 keys always
    // takes this path.
    if (mask0 == 0x40000000 && mask1 == -524280) {
      // These casts cannot fail here: a cleared bit means its branch ran, and that branch throws
      // on null.
      return MusicRequestCreate(
        user_id = user_id,
        userId = userId,
        client_id = client_id,
        clientId = clientId,
        user_name = user_name,
        userName = userName,
        client_name = client_name,
        clientName = clientName,
        name = name,
        nome = nome,
        user_email = user_email,
        userEmail = userEmail,
        client_email = client_email,
        clientEmail = clientEmail,
        email = email,
        mail = mail,
        license_key = license_key,
        licenseKey = licenseKey,
        codigo = codigo,
        code = code,
        device_id = device_id,
        deviceId = deviceId,
        mac = mac,
        songId = songId,
        songTitle = songTitle,
        customer = customer,
        tableNum = tableNum,
        amount = amount,
        type = type as String,
        tipo = tipo as String,
        title = title ?: throw Util.missingProperty("title", "title", reader),
        musica = musica as String,
        musica_titulo = musica_titulo as String,
        musica_nome = musica_nome,
        song_name = song_name,
        artist = artist ?: throw Util.missingProperty("artist", "artist", reader),
        artista = artista as String,
        artista_nome = artista_nome,
        artist_name = artist_name,
        genre = genre,
        genero = genero,
        year = year,
        ano = ano,
        notes = notes,
        observacao = observacao,
        observacoes = observacoes,
        obs = obs,
        cliente_nome = cliente_nome,
        cliente_email = cliente_email,
        cliente_codigo = cliente_codigo,
        cliente_id = cliente_id
      )
    }
    // Slow path. It looks up the constructor that takes the 51 property types, then two int masks,
    // then DefaultConstructorMarker, which is the shape Kotlin gives a constructor with default
    // arguments. getDeclaredConstructor throws if MusicRequestCreate's parameter list no longer
    // matches this list in order and type.
    val localConstructor: Constructor<MusicRequestCreate> = this.constructorRef ?:
        MusicRequestCreate::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, Double::class.javaObjectType, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Caches the constructor so later calls skip the reflective lookup.
        this.constructorRef = it }
    // Absent values go in as null alongside mask0 and mask1. The constructor replaces each
    // parameter whose bit is set with its default, so a missing type arrives as null but is not
    // used. title and artist are still checked because they have no default, and the trailing null
    // fills the marker parameter.
    return localConstructor.newInstance(
      user_id,
      userId,
      client_id,
      clientId,
      user_name,
      userName,
      client_name,
      clientName,
      name,
      nome,
      user_email,
      userEmail,
      client_email,
      clientEmail,
      email,
      mail,
      license_key,
      licenseKey,
      codigo,
      code,
      device_id,
      deviceId,
      mac,
      songId,
      songTitle,
      customer,
      tableNum,
      amount,
      type,
      tipo,
      title ?: throw Util.missingProperty("title", "title", reader),
      musica,
      musica_titulo,
      musica_nome,
      song_name,
      artist ?: throw Util.missingProperty("artist", "artist", reader),
      artista,
      artista_nome,
      artist_name,
      genre,
      genero,
      year,
      ano,
      notes,
      observacao,
      observacoes,
      obs,
      cliente_nome,
      cliente_email,
      cliente_codigo,
      cliente_id,
      mask0,
      mask1,
      null
    )
  }

  /**
   * Writes all 51 properties in options order, under the same keys fromJson accepts, so this
   * adapter can read the output back. The writer's serializeNulls setting decides whether
   * null-valued optional properties appear as null or are left out.
   */
  public override fun toJson(writer: JsonWriter, value_: MusicRequestCreate?) {
    if (value_ == null) {
      // A null instance is rejected here rather than written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user_id")
    nullableStringAdapter.toJson(writer, value_.user_id)
    writer.name("userId")
    nullableStringAdapter.toJson(writer, value_.userId)
    writer.name("client_id")
    nullableStringAdapter.toJson(writer, value_.client_id)
    writer.name("clientId")
    nullableStringAdapter.toJson(writer, value_.clientId)
    writer.name("user_name")
    nullableStringAdapter.toJson(writer, value_.user_name)
    writer.name("userName")
    nullableStringAdapter.toJson(writer, value_.userName)
    writer.name("client_name")
    nullableStringAdapter.toJson(writer, value_.client_name)
    writer.name("clientName")
    nullableStringAdapter.toJson(writer, value_.clientName)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("nome")
    nullableStringAdapter.toJson(writer, value_.nome)
    writer.name("user_email")
    nullableStringAdapter.toJson(writer, value_.user_email)
    writer.name("userEmail")
    nullableStringAdapter.toJson(writer, value_.userEmail)
    writer.name("client_email")
    nullableStringAdapter.toJson(writer, value_.client_email)
    writer.name("clientEmail")
    nullableStringAdapter.toJson(writer, value_.clientEmail)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("mail")
    nullableStringAdapter.toJson(writer, value_.mail)
    writer.name("license_key")
    nullableStringAdapter.toJson(writer, value_.license_key)
    writer.name("licenseKey")
    nullableStringAdapter.toJson(writer, value_.licenseKey)
    writer.name("codigo")
    nullableStringAdapter.toJson(writer, value_.codigo)
    writer.name("code")
    nullableStringAdapter.toJson(writer, value_.code)
    writer.name("device_id")
    nullableStringAdapter.toJson(writer, value_.device_id)
    writer.name("deviceId")
    nullableStringAdapter.toJson(writer, value_.deviceId)
    writer.name("mac")
    nullableStringAdapter.toJson(writer, value_.mac)
    writer.name("songId")
    nullableStringAdapter.toJson(writer, value_.songId)
    writer.name("songTitle")
    nullableStringAdapter.toJson(writer, value_.songTitle)
    writer.name("customer")
    nullableStringAdapter.toJson(writer, value_.customer)
    writer.name("tableNum")
    nullableStringAdapter.toJson(writer, value_.tableNum)
    writer.name("amount")
    // amount goes through the Double adapter, which writes a JSON number or null.
    nullableDoubleAdapter.toJson(writer, value_.amount)
    writer.name("type")
    // The seven non-null properties use stringAdapter. Their Kotlin types are non-null, so these
    // keys always carry a string value.
    stringAdapter.toJson(writer, value_.type)
    writer.name("tipo")
    stringAdapter.toJson(writer, value_.tipo)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("musica")
    stringAdapter.toJson(writer, value_.musica)
    writer.name("musica_titulo")
    stringAdapter.toJson(writer, value_.musica_titulo)
    writer.name("musica_nome")
    nullableStringAdapter.toJson(writer, value_.musica_nome)
    writer.name("song_name")
    nullableStringAdapter.toJson(writer, value_.song_name)
    writer.name("artist")
    stringAdapter.toJson(writer, value_.artist)
    writer.name("artista")
    stringAdapter.toJson(writer, value_.artista)
    writer.name("artista_nome")
    nullableStringAdapter.toJson(writer, value_.artista_nome)
    writer.name("artist_name")
    nullableStringAdapter.toJson(writer, value_.artist_name)
    writer.name("genre")
    nullableStringAdapter.toJson(writer, value_.genre)
    writer.name("genero")
    nullableStringAdapter.toJson(writer, value_.genero)
    writer.name("year")
    nullableStringAdapter.toJson(writer, value_.year)
    writer.name("ano")
    nullableStringAdapter.toJson(writer, value_.ano)
    writer.name("notes")
    nullableStringAdapter.toJson(writer, value_.notes)
    writer.name("observacao")
    nullableStringAdapter.toJson(writer, value_.observacao)
    writer.name("observacoes")
    nullableStringAdapter.toJson(writer, value_.observacoes)
    writer.name("obs")
    nullableStringAdapter.toJson(writer, value_.obs)
    writer.name("cliente_nome")
    nullableStringAdapter.toJson(writer, value_.cliente_nome)
    writer.name("cliente_email")
    nullableStringAdapter.toJson(writer, value_.cliente_email)
    writer.name("cliente_codigo")
    nullableStringAdapter.toJson(writer, value_.cliente_codigo)
    writer.name("cliente_id")
    nullableStringAdapter.toJson(writer, value_.cliente_id)
    writer.endObject()
  }
}
