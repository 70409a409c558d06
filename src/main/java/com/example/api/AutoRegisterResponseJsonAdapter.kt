/*
 * Converts AutoRegisterResponse to and from JSON with Moshi, covering 33 nullable properties that
 * are read by key and written back under the same keys. Reading matches each key against a fixed
 * name table, hands its value to a per-type delegate adapter, and records in two bit masks which
 * keys actually appeared. If all 33 appeared, the primary constructor is called directly.
 * Otherwise a lazily cached reflective handle to Kotlin's default-argument constructor is used, so
 * absent properties take their declared defaults. Writing emits every property in that same fixed
 * order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The 33 properties share five delegate adapters, one per property type, and the Moshi instance is
 * used only here to look them up.
 */
class AutoRegisterResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AutoRegisterResponse>() {
    /**
     * A name's position in this list is the index that selectName returns and that the when branch
     * in fromJson matches. It also fixes bit n of mask0, or bit n-32 of mask1, so inserting or
     * reordering a name shifts every later branch, bit and constructor argument, and all of them
     * must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success", "status", "token", "clientCode", "user_code", "codigo", "code",
        "pin", "codigo_pin", "client", "usuario", "user",
        "validUntil", "valid_until", "data_fim_gratis", "freeDays",
        "dias_restantes", "days_remaining", "dias", "user_name", "nome", "name",
        "user_email", "email", "acesso_gratis", "is_trial", "is_premium", "plan_type",
        "indicacao_registrada", "message", "mensagem", "erro", "error"
    )
    /**
     * Shared by all five Boolean properties; javaObjectType asks for java.lang.Boolean, so a JSON
     * null reads as null instead of failing as a primitive boolean would.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")
    /**
     * Shared by all 21 String properties, so a JSON null for any of them yields null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "status")
    /**
     * Used only for the "client" key; how the nested object is parsed depends on whatever adapter
     * Moshi resolves for ClientData.
     */
    private val nullableClientDataAdapter: JsonAdapter<ClientData?> =
        moshi.adapter(ClientData::class.java, emptySet(), "client")
    /**
     * Serves both "usuario" and "user", which have the same UserData type.
     */
    private val nullableUserDataAdapter: JsonAdapter<UserData?> =
        moshi.adapter(UserData::class.java, emptySet(), "usuario")
    /**
     * Boxed Integer adapter shared by freeDays, dias_restantes, days_remaining and dias, so a JSON
     * null yields null for each.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "freeDays")

    /**
     * Every property starts as a local null, and only keys actually seen overwrite it. A key sent
     * as JSON null therefore still counts as present and yields null, while a missing key falls
     * back to the class default. If a key is repeated, the last value wins and its bit simply
     * stays cleared.
     */
    override fun fromJson(reader: JsonReader): AutoRegisterResponse? = run {
        var success: Boolean? = null
        var status: String? = null
        var token: String? = null
        var clientCode: String? = null
        var user_code: String? = null
        var codigo: String? = null
        var code: String? = null
        var pin: String? = null
        var codigo_pin: String? = null
        var client: ClientData? = null
        var usuario: UserData? = null
        var user: UserData? = null
        var validUntil: String? = null
        var valid_until: String? = null
        var data_fim_gratis: String? = null
        var freeDays: Int? = null
        var dias_restantes: Int? = null
        var days_remaining: Int? = null
        var dias: Int? = null
        var user_name: String? = null
        var nome: String? = null
        var name: String? = null
        var user_email: String? = null
        var email: String? = null
        var acesso_gratis: Boolean? = null
        var is_trial: Boolean? = null
        var is_premium: Boolean? = null
        var plan_type: String? = null
        var indicacao_registrada: Boolean? = null
        var message: String? = null
        var mensagem: String? = null
        var erro: String? = null
        var error: String? = null
        // A cleared bit marks a field read from JSON; set bits make the synthetic constructor use the default.
        var mask0 = -1
        // mask0 covers indices 0 to 31 and mask1 uses only bit 0, for index 32; both start at -1
        // with all bits set, meaning nothing has been read yet.
        var mask1 = -1
        // The current token must be an object; an array, a scalar or a JSON null here makes
        // beginObject throw.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key not in options.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped as a name and value pair, so the reader stays
                    // aligned on the next key and no error is raised.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    success = nullableBooleanAdapter.fromJson(reader)
                    // Clears bit 0: -1 and 0xfffffffe gives 0xfffffffe.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    clientCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    user_code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    codigo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    pin = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    codigo_pin = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    // Delegates the whole nested object; the reader continues after its closing
                    // brace.
                    client = nullableClientDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    usuario = nullableUserDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    // "usuario" and "user" are kept in separate properties, and neither overrides
                    // the other.
                    user = nullableUserDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    validUntil = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    valid_until = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    data_fim_gratis = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    // A number that is not a whole Int, such as 2.5, makes this adapter throw
                    // rather than round.
                    freeDays = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    dias_restantes = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    days_remaining = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    dias = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    user_name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    nome = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    user_email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> {
                    acesso_gratis = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    is_trial = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                26 -> {
                    is_premium = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }
                27 -> {
                    plan_type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }
                28 -> {
                    indicacao_registrada = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xefffffff.toInt()
                }
                29 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xdfffffff.toInt()
                }
                30 -> {
                    mensagem = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xbfffffff.toInt()
                }
                31 -> {
                    erro = nullableStringAdapter.fromJson(reader)
                    // Index 31 clears the sign bit, the last bit of mask0; 0x7fffffff as an Int is
                    // 2147483647.
                    mask0 = mask0 and 0x7fffffff.toInt()
                }
                32 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    // Index 32 no longer fits in the 32-bit mask0, so it uses bit 0 of mask1.
                    mask1 = mask1 and 0xfffffffe.toInt()
                }
            }
        }
        // Consumes the closing brace, so any enclosing reader resumes after this object.
        reader.endObject()
        // The direct constructor is used only when all 33 keys appeared: mask0 fully cleared to 0
        // and mask1 with only bit 0 cleared. For example, a body with just "success" and "token"
        // leaves mask0 = 0xfffffffa, so the reflective branch runs.
        if (mask0 == 0 && mask1 == 0xfffffffe.toInt()) {
            @Suppress("UNCHECKED_CAST")
            AutoRegisterResponse(
                success = success,
                status = status,
                token = token,
                clientCode = clientCode,
                user_code = user_code,
                codigo = codigo,
                code = code,
                pin = pin,
                codigo_pin = codigo_pin,
                client = client,
                usuario = usuario,
                user = user,
                validUntil = validUntil,
                valid_until = valid_until,
                data_fim_gratis = data_fim_gratis,
                freeDays = freeDays,
                dias_restantes = dias_restantes,
                days_remaining = days_remaining,
                dias = dias,
                user_name = user_name,
                nome = nome,
                name = name,
                user_email = user_email,
                email = email,
                acesso_gratis = acesso_gratis,
                is_trial = is_trial,
                is_premium = is_premium,
                plan_type = plan_type,
                indicacao_registrada = indicacao_registrada,
                message = message,
                mensagem = mensagem,
                erro = erro,
                error = error,
            )
        } else {
            // The parameter list must match the default-argument constructor exactly. It lists the
            // 33 property types in declaration order, with nullable Int and Boolean as their boxed
            // classes, then two primitive int masks and the DefaultConstructorMarker. Any mismatch
            // makes getDeclaredConstructor throw NoSuchMethodException.
            val localConstructor: Constructor<AutoRegisterResponse> = this.constructorRef ?:
                AutoRegisterResponse::class.java.getDeclaredConstructor(*(arrayOf<Class<*>?>(
                        Boolean::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        ClientData::class.java,
                        UserData::class.java,
                        UserData::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        String::class.java,
                        Boolean::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ))).also { this.constructorRef = it }
            // Arguments follow the same order as the parameter types. For each bit still set, the
            // constructor ignores the null passed and applies the property default, and the
            // trailing null fills the marker slot.
            localConstructor.newInstance(
                success,
                status,
                token,
                clientCode,
                user_code,
                codigo,
                code,
                pin,
                codigo_pin,
                client,
                usuario,
                user,
                validUntil,
                valid_until,
                data_fim_gratis,
                freeDays,
                dias_restantes,
                days_remaining,
                dias,
                user_name,
                nome,
                name,
                user_email,
                email,
                acesso_gratis,
                is_trial,
                is_premium,
                plan_type,
                indicacao_registrada,
                message,
                mensagem,
                erro,
                error,
                mask0,
                mask1,
                null,
            )
        }
    }

    /**
     * Volatile, so a constructor stored by one thread is visible to others; concurrent first calls
     * may each look it up before one of them is stored.
     */
    @Volatile
    private var constructorRef: Constructor<AutoRegisterResponse>? = null

    /**
     * Fixed debugging label; 42 is only the builder's starting capacity.
     */
    override fun toString(): String  = buildString(42) {
        append("GeneratedJsonAdapter(").append("AutoRegisterResponse").append(')')
    }

    /**
     * Writes all 33 properties in options order, nulls included. Whether null entries reach the
     * output depends on the writer's serializeNulls setting, because Moshi's JsonWriter otherwise
     * drops a name whose value is null.
     */
    override fun toJson(writer: JsonWriter, value_: AutoRegisterResponse?) {
        // A null top-level value is refused; callers must wrap the adapter with nullSafe() to
        // write a JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each key string here must match its counterpart in options, or a written value will not
        // be read back into the same property.
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("clientCode")
        nullableStringAdapter.toJson(writer, value_.clientCode)
        writer.name("user_code")
        nullableStringAdapter.toJson(writer, value_.user_code)
        writer.name("codigo")
        nullableStringAdapter.toJson(writer, value_.codigo)
        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)
        writer.name("pin")
        nullableStringAdapter.toJson(writer, value_.pin)
        writer.name("codigo_pin")
        nullableStringAdapter.toJson(writer, value_.codigo_pin)
        writer.name("client")
        nullableClientDataAdapter.toJson(writer, value_.client)
        writer.name("usuario")
        nullableUserDataAdapter.toJson(writer, value_.usuario)
        writer.name("user")
        nullableUserDataAdapter.toJson(writer, value_.user)
        writer.name("validUntil")
        nullableStringAdapter.toJson(writer, value_.validUntil)
        writer.name("valid_until")
        nullableStringAdapter.toJson(writer, value_.valid_until)
        writer.name("data_fim_gratis")
        nullableStringAdapter.toJson(writer, value_.data_fim_gratis)
        writer.name("freeDays")
        nullableIntAdapter.toJson(writer, value_.freeDays)
        writer.name("dias_restantes")
        nullableIntAdapter.toJson(writer, value_.dias_restantes)
        writer.name("days_remaining")
        nullableIntAdapter.toJson(writer, value_.days_remaining)
        writer.name("dias")
        nullableIntAdapter.toJson(writer, value_.dias)
        writer.name("user_name")
        nullableStringAdapter.toJson(writer, value_.user_name)
        writer.name("nome")
        nullableStringAdapter.toJson(writer, value_.nome)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("user_email")
        nullableStringAdapter.toJson(writer, value_.user_email)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("acesso_gratis")
        nullableBooleanAdapter.toJson(writer, value_.acesso_gratis)
        writer.name("is_trial")
        nullableBooleanAdapter.toJson(writer, value_.is_trial)
        writer.name("is_premium")
        nullableBooleanAdapter.toJson(writer, value_.is_premium)
        writer.name("plan_type")
        nullableStringAdapter.toJson(writer, value_.plan_type)
        writer.name("indicacao_registrada")
        nullableBooleanAdapter.toJson(writer, value_.indicacao_registrada)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("mensagem")
        nullableStringAdapter.toJson(writer, value_.mensagem)
        writer.name("erro")
        nullableStringAdapter.toJson(writer, value_.erro)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
