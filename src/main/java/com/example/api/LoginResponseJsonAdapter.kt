/*
 * Converts LoginResponse objects to and from JSON with Moshi, mapping 33 JSON names onto the
 * LoginResponse properties of the same names. fromJson matches names against a fixed options table
 * and parses each value with one of six nested adapters. It also records in two bitmasks which
 * names appeared. When every name appeared it calls the LoginResponse constructor directly;
 * otherwise it looks up, caches and invokes a reflective constructor that takes the masks, so
 * LoginResponse can fill absent properties with its own defaults. toJson writes all 33 properties
 * in the options-table order.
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
 * The nested adapters are resolved once from the given Moshi instance at construction. The only
 * state that changes afterwards is the cached constructor, so one instance can be reused for
 * repeated reads and writes.
 */
class LoginResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LoginResponse>() {
    /**
     * The position of each name here is the index selectName returns. Indices 0 to 31 map to bits
     * 0 to 31 of mask0, and index 32 ("avisos") maps to bit 0 of mask1. Reordering, adding or
     * removing a name means changing the when branches, the mask constants and the constructor
     * argument order together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "status",
        "status_code", "auth", "logged", "message", "mensagem", "token", "dias_restantes",
        "dias_expiracao", "data_fim_gratis", "acesso_gratis", "is_trial", "senha", "password",
        "code", "clientCode", "pin", "codigo", "user_code", "validUntil", "valid_until", "usuario",
        "user", "user_info", "user_data", "client", "erro", "error", "limite_conexoes",
        "conexoes_atuais", "notifications", "avisos")

    /**
     * Adapters are shared by type rather than by field: this one also serves auth, logged,
     * acesso_gratis and is_trial, despite the "success" label.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    /**
     * Serves every String property, such as status, message, token, erro and error, not just
     * "status".
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "status")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "dias_restantes")

    /**
     * Shared by usuario, user, user_info and user_data, which all hold UserData.
     */
    private val nullableUserDataAdapter: JsonAdapter<UserData?> =
            moshi.adapter(UserData::class.java, emptySet(), "usuario")

    private val nullableClientDataAdapter: JsonAdapter<ClientData?> =
            moshi.adapter(ClientData::class.java, emptySet(), "client")

    /**
     * Built from a parameterized List<NotificationData> type so that list elements are decoded as
     * NotificationData; it serves both notifications and avisos.
     */
    private val nullableListOfNotificationDataAdapter: JsonAdapter<List<NotificationData>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, NotificationData::class.java),
            emptySet(), "notifications")

    @Volatile
    private var constructorRef: Constructor<LoginResponse>? = null

    /**
     * The capacity of 35 is the exact length of the result: "GeneratedJsonAdapter(" is 21
     * characters, "LoginResponse" is 13 and ")" is 1.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("LoginResponse").append(')')
    }

    /**
     * Each local starts as null and is overwritten only when its name appears. If a name appears
     * twice, the later value wins and its bit stays cleared.
     */
    override fun fromJson(reader: JsonReader): LoginResponse? {
        var success: Boolean? = null
        var status: String? = null
        var status_code: String? = null
        var auth: Boolean? = null
        var logged: Boolean? = null
        var message: String? = null
        var mensagem: String? = null
        var token: String? = null
        var dias_restantes: Int? = null
        var dias_expiracao: Int? = null
        var data_fim_gratis: String? = null
        var acesso_gratis: Boolean? = null
        var is_trial: Boolean? = null
        var senha: String? = null
        var password: String? = null
        var code: String? = null
        var clientCode: String? = null
        var pin: String? = null
        var codigo: String? = null
        var user_code: String? = null
        var validUntil: String? = null
        var valid_until: String? = null
        var usuario: UserData? = null
        var user: UserData? = null
        var user_info: UserData? = null
        var user_data: UserData? = null
        var client: ClientData? = null
        var erro: String? = null
        var error: String? = null
        var limite_conexoes: Int? = null
        var conexoes_atuais: Int? = null
        var notifications: List<NotificationData>? = null
        var avisos: List<NotificationData>? = null
        // Both masks start as -1, with all 32 bits set. Clearing a bit marks that name as seen,
        // and any bit still set at the end asks the constructor to use that property's default.
        var mask0 = -1
        var mask1 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the options index of the next name, or -1 when the name is not in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Consumes the whole value, including nested objects or arrays, so the reader
                    // is positioned at the next name.
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null yields null here but still clears the bit, so an explicit null
                    // replaces the property's default instead of keeping it.
                    success = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    status_code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    auth = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    logged = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    mensagem = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    dias_restantes = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    dias_expiracao = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    data_fim_gratis = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    acesso_gratis = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    is_trial = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    senha = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    password = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                16 -> {
                    clientCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000.inv()
                }
                17 -> {
                    pin = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000.inv()
                }
                18 -> {
                    codigo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000.inv()
                }
                19 -> {
                    user_code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80000.inv()
                }
                20 -> {
                    validUntil = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100000.inv()
                }
                21 -> {
                    valid_until = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200000.inv()
                }
                22 -> {
                    usuario = nullableUserDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400000.inv()
                }
                23 -> {
                    user = nullableUserDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800000.inv()
                }
                24 -> {
                    user_info = nullableUserDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000000.inv()
                }
                25 -> {
                    user_data = nullableUserDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000000.inv()
                }
                26 -> {
                    client = nullableClientDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000000.inv()
                }
                27 -> {
                    erro = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000000.inv()
                }
                28 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000000.inv()
                }
                29 -> {
                    limite_conexoes = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000000.inv()
                }
                30 -> {
                    conexoes_atuais = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000000.inv()
                }
                31 -> {
                    notifications = nullableListOfNotificationDataAdapter.fromJson(reader)
                    // 0x80000000 is larger than Int.MAX_VALUE, so Kotlin types it as a Long.
                    // toInt() turns it into the Int with only bit 31 set, the bit for
                    // "notifications".
                    mask0 = mask0 and 0x80000000.toInt().inv()
                }
                32 -> {
                    avisos = nullableListOfNotificationDataAdapter.fromJson(reader)
                    // mask1 holds only this one flag; its other 31 bits are never cleared.
                    mask1 = mask1 and 0x1.inv()
                }
            }
        }
        reader.endObject()
        // The direct path needs all 33 names. mask0 must be 0, and mask1 must equal 0x1.inv()
        // (0xFFFFFFFE), meaning only bit 0 was cleared. For example, a body with only "success"
        // and "token" leaves mask0 = -1 and 0x1.inv() and 0x80.inv() = 0xFFFFFF7E, which is
        // nonzero, so the reflective branch runs.
        if (mask0 == 0 && mask1 == 0x1.inv()) {
            return LoginResponse(
                success = success,
                status = status,
                status_code = status_code,
                auth = auth,
                logged = logged,
                message = message,
                mensagem = mensagem,
                token = token,
                dias_restantes = dias_restantes,
                dias_expiracao = dias_expiracao,
                data_fim_gratis = data_fim_gratis,
                acesso_gratis = acesso_gratis,
                is_trial = is_trial,
                senha = senha,
                password = password,
                code = code,
                clientCode = clientCode,
                pin = pin,
                codigo = codigo,
                user_code = user_code,
                validUntil = validUntil,
                valid_until = valid_until,
                usuario = usuario,
                user = user,
                user_info = user_info,
                user_data = user_data,
                client = client,
                erro = erro,
                error = error,
                limite_conexoes = limite_conexoes,
                conexoes_atuais = conexoes_atuais,
                notifications = notifications,
                avisos = avisos,
            )
        } else {
            // The parameter list is the 33 property types in options order, then two primitive Int
            // masks, then Kotlin's default-argument marker type. Boxed javaObjectType classes
            // match the nullable Boolean and Int parameters. Two threads may both miss the cache
            // and each perform the lookup; the last write is kept.
            val localConstructor: Constructor<LoginResponse> = this.constructorRef ?:
                    LoginResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                    String::class.java, String::class.java, Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType, String::class.java, String::class.java,
                    String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                    String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, UserData::class.java, UserData::class.java,
                    UserData::class.java, UserData::class.java, ClientData::class.java,
                    String::class.java, String::class.java, Int::class.javaObjectType,
                    Int::class.javaObjectType, List::class.java, List::class.java, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
            }
            // The masks tell the constructor which arguments to replace with defaults. The
            // trailing null fills the marker parameter.
            return localConstructor.newInstance(success, status, status_code, auth, logged, message,
                    mensagem, token, dias_restantes, dias_expiracao, data_fim_gratis, acesso_gratis,
                    is_trial, senha, password, code, clientCode, pin, codigo, user_code, validUntil,
                    valid_until, usuario, user, user_info, user_data, client, erro, error,
                    limite_conexoes, conexoes_atuais, notifications, avisos, mask0, mask1, null)
        }
    }

    /**
     * Rejects a null value instead of writing JSON null; callers wanting null support must wrap
     * this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: LoginResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written in the same order as the options table. Whether a null
        // property appears in the output depends on the writer's serializeNulls setting, not on
        // this method.
        writer.beginObject()
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("status_code")
        nullableStringAdapter.toJson(writer, value_.status_code)
        writer.name("auth")
        nullableBooleanAdapter.toJson(writer, value_.auth)
        writer.name("logged")
        nullableBooleanAdapter.toJson(writer, value_.logged)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("mensagem")
        nullableStringAdapter.toJson(writer, value_.mensagem)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("dias_restantes")
        nullableIntAdapter.toJson(writer, value_.dias_restantes)
        writer.name("dias_expiracao")
        nullableIntAdapter.toJson(writer, value_.dias_expiracao)
        writer.name("data_fim_gratis")
        nullableStringAdapter.toJson(writer, value_.data_fim_gratis)
        writer.name("acesso_gratis")
        nullableBooleanAdapter.toJson(writer, value_.acesso_gratis)
        writer.name("is_trial")
        nullableBooleanAdapter.toJson(writer, value_.is_trial)
        writer.name("senha")
        nullableStringAdapter.toJson(writer, value_.senha)
        writer.name("password")
        nullableStringAdapter.toJson(writer, value_.password)
        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)
        writer.name("clientCode")
        nullableStringAdapter.toJson(writer, value_.clientCode)
        writer.name("pin")
        nullableStringAdapter.toJson(writer, value_.pin)
        writer.name("codigo")
        nullableStringAdapter.toJson(writer, value_.codigo)
        writer.name("user_code")
        nullableStringAdapter.toJson(writer, value_.user_code)
        writer.name("validUntil")
        nullableStringAdapter.toJson(writer, value_.validUntil)
        writer.name("valid_until")
        nullableStringAdapter.toJson(writer, value_.valid_until)
        writer.name("usuario")
        nullableUserDataAdapter.toJson(writer, value_.usuario)
        writer.name("user")
        nullableUserDataAdapter.toJson(writer, value_.user)
        writer.name("user_info")
        nullableUserDataAdapter.toJson(writer, value_.user_info)
        writer.name("user_data")
        nullableUserDataAdapter.toJson(writer, value_.user_data)
        writer.name("client")
        nullableClientDataAdapter.toJson(writer, value_.client)
        writer.name("erro")
        nullableStringAdapter.toJson(writer, value_.erro)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.name("limite_conexoes")
        nullableIntAdapter.toJson(writer, value_.limite_conexoes)
        writer.name("conexoes_atuais")
        nullableIntAdapter.toJson(writer, value_.conexoes_atuais)
        writer.name("notifications")
        nullableListOfNotificationDataAdapter.toJson(writer, value_.notifications)
        writer.name("avisos")
        nullableListOfNotificationDataAdapter.toJson(writer, value_.avisos)
        // Closes the object opened above; beginObject and endObject must stay paired or the writer
        // rejects later output.
        writer.endObject()
    }
}
