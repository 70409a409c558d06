/*
 * Converts ClientData to and from JSON objects through Moshi, with 26 JSON keys mapped one-to-one
 * onto ClientData properties. fromJson matches each incoming key by its index in the options
 * table, decodes the value with one of four delegate adapters, and clears that index's bit in a
 * mask. Afterwards the mask decides between calling the primary constructor directly and calling
 * the reflective default-argument constructor, whose lookup is cached in constructorRef. toJson
 * writes all 26 properties back under the same names. The order of the options table, the bit
 * numbers in fromJson and the parameter list of the reflective constructor must stay aligned, or
 * values land in the wrong properties.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only while constructing, to fetch the delegate adapters held in the
 * fields below.
 */
class ClientDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ClientData>() {

    /**
     * selectName returns the position of a key in this list, and position i is also bit (1 shl i)
     * in mask0. Adding, removing or reordering a name therefore means changing the when branches,
     * the mask constants, the full-mask check and the reflective constructor's parameter types
     * together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "id_str", "name", "nome", "email", "user_email", 
        "senha", "password", "code", "pin", "codigo_pin", "codigo", 
        "plan", "plano", "planType", "plan_type", 
        "status", 
        "maxDevices", "max_screens", 
        "active_screens", 
        "dias_restantes", "days_remaining", "is_trial", 
        "validUntil", "valid_until", "data_fim_gratis"
    )
    /**
     * Decoding into Any yields Moshi's generic values: numbers come back as Double, objects as Map
     * and arrays as List, so "id": 42 arrives as 42.0.
     */
    private val nullableAnyAdapter = moshi.adapter<Any?>(Any::class.java, emptySet(), "id")
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "id_str")
    /**
     * The boxed Integer and Boolean classes are requested so that a JSON null decodes to null
     * instead of failing as a primitive would.
     */
    private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "maxDevices")
    private val nullableBooleanAdapter = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "is_trial")

    @Volatile
    private var constructorRef: Constructor<ClientData>? = null

    override fun fromJson(reader: JsonReader): ClientData = try {
        // Starting at -1 sets all 32 bits. Each key that is read clears its own bit, so a bit
        // still set afterwards marks a key absent from the JSON.
        var mask0 = -1
        var id: Any? = null
        var id_str: String? = null
        var name: String? = null
        var nome: String? = null
        var email: String? = null
        var user_email: String? = null
        var senha: String? = null
        var password: String? = null
        var code: String? = null
        var pin: String? = null
        var codigo_pin: String? = null
        var codigo: String? = null
        
        var plan: String? = null
        var plano: String? = null
        var planType: String? = null
        var plan_type: String? = null
        
        var status: String? = null
        
        var maxDevices: Int? = null
        var max_screens: Int? = null
        
        var active_screens: Int? = null
        
        var dias_restantes: Int? = null
        var days_remaining: Int? = null
        var is_trial: Boolean? = null
        
        var validUntil: String? = null
        var valid_until: String? = null
        var data_fim_gratis: String? = null
        
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value replaces the earlier one, and its bit is
            // simply cleared again.
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in the options table are discarded, name and value both, so extra
                    // fields in the payload do not cause an error.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null still clears the bit, so the property receives null
                    // rather than its constructor default.
                    id = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    id_str = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    nome = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    user_email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (32.inv())
                }
                6 -> {
                    senha = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (64.inv())
                }
                7 -> {
                    password = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (128.inv())
                }
                8 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (256.inv())
                }
                9 -> {
                    pin = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (512.inv())
                }
                10 -> {
                    codigo_pin = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1024.inv())
                }
                11 -> {
                    codigo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2048.inv())
                }
                12 -> {
                    plan = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4096.inv())
                }
                13 -> {
                    plano = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8192.inv())
                }
                14 -> {
                    planType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (16384.inv())
                }
                15 -> {
                    plan_type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (32768.inv())
                }
                16 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (65536.inv())
                }
                17 -> {
                    maxDevices = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (131072.inv())
                }
                18 -> {
                    max_screens = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (262144.inv())
                }
                19 -> {
                    active_screens = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (524288.inv())
                }
                20 -> {
                    dias_restantes = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1048576.inv())
                }
                21 -> {
                    days_remaining = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (2097152.inv())
                }
                22 -> {
                    is_trial = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (4194304.inv())
                }
                23 -> {
                    validUntil = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8388608.inv())
                }
                24 -> {
                    valid_until = nullableStringAdapter.fromJson(reader)
                    // The last two keys continue the pattern with 1 shl 24 and 1 shl 25.
                    mask0 = mask0 and (16777216.inv().toInt())
                }
                25 -> {
                    data_fim_gratis = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (33554432.inv().toInt())
                }
            }
        }
        reader.endObject()
        // 0xFC000000 has bits 26 to 31 set and bits 0 to 25 clear, which happens only when all 26
        // keys were present. For example, a payload containing only id and email leaves mask0 as
        // 0xFFFFFFEE, which fails this test and goes through the reflective path.
        if (mask0 == 0xFC000000.toInt()) {
            ClientData(
                id = id,
                id_str = id_str,
                name = name,
                nome = nome,
                email = email,
                user_email = user_email,
                senha = senha,
                password = password,
                code = code,
                pin = pin,
                codigo_pin = codigo_pin,
                codigo = codigo,
                plan = plan,
                plano = plano,
                planType = planType,
                plan_type = plan_type,
                status = status,
                maxDevices = maxDevices,
                max_screens = max_screens,
                active_screens = active_screens,
                dias_restantes = dias_restantes,
                days_remaining = days_remaining,
                is_trial = is_trial,
                validUntil = validUntil,
                valid_until = valid_until,
                data_fim_gratis = data_fim_gratis
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructorRef = this.constructorRef
            if (localConstructorRef == null) {
                // This is the Kotlin synthetic default-argument constructor: the 26 property types
                // in declaration order, then an int bitmask, then the marker type. A parameter
                // whose bit is set receives ClientData's declared default instead of the value
                // passed.
                localConstructorRef = ClientData::class.java.getDeclaredConstructor(
                    Any::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, 
                    String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, 
                    Int::class.javaObjectType, Int::class.javaObjectType, 
                    Int::class.javaObjectType, 
                    Int::class.javaObjectType, Int::class.javaObjectType, Boolean::class.javaObjectType, 
                    String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = localConstructorRef
            }
            // mask0 is passed unchanged as the bitmask, and null fills the marker slot. An
            // exception thrown while ClientData is being built arrives wrapped in
            // InvocationTargetException, as with any reflective newInstance call.
            localConstructorRef.newInstance(
                id, id_str, name, nome, email, user_email, senha, password, code, 
                pin, codigo_pin, codigo, plan, plano, planType, plan_type, status, 
                maxDevices, max_screens, 
                active_screens, 
                dias_restantes, days_remaining, is_trial, 
                validUntil, valid_until, data_fim_gratis,
                mask0, 
                null
            )
        }
    } catch (t: Throwable) {
        throw t
    }

    override fun toJson(writer: JsonWriter, value: ClientData?) {
        // A null value is rejected here. Callers that need to write null must use the nullSafe()
        // wrapper, as the message says.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Every property is written in the same order as the options table, including null ones.
        // Whether the null pairs actually appear in the output depends on the writer's
        // serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        nullableAnyAdapter.toJson(writer, value.id)
        writer.name("id_str")
        nullableStringAdapter.toJson(writer, value.id_str)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("nome")
        nullableStringAdapter.toJson(writer, value.nome)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value.email)
        writer.name("user_email")
        nullableStringAdapter.toJson(writer, value.user_email)
        writer.name("senha")
        nullableStringAdapter.toJson(writer, value.senha)
        writer.name("password")
        nullableStringAdapter.toJson(writer, value.password)
        writer.name("code")
        nullableStringAdapter.toJson(writer, value.code)
        writer.name("pin")
        nullableStringAdapter.toJson(writer, value.pin)
        writer.name("codigo_pin")
        nullableStringAdapter.toJson(writer, value.codigo_pin)
        writer.name("codigo")
        nullableStringAdapter.toJson(writer, value.codigo)
        writer.name("plan")
        nullableStringAdapter.toJson(writer, value.plan)
        writer.name("plano")
        nullableStringAdapter.toJson(writer, value.plano)
        writer.name("planType")
        nullableStringAdapter.toJson(writer, value.planType)
        writer.name("plan_type")
        nullableStringAdapter.toJson(writer, value.plan_type)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value.status)
        writer.name("maxDevices")
        nullableIntAdapter.toJson(writer, value.maxDevices)
        writer.name("max_screens")
        nullableIntAdapter.toJson(writer, value.max_screens)
        writer.name("active_screens")
        nullableIntAdapter.toJson(writer, value.active_screens)
        writer.name("dias_restantes")
        nullableIntAdapter.toJson(writer, value.dias_restantes)
        writer.name("days_remaining")
        nullableIntAdapter.toJson(writer, value.days_remaining)
        writer.name("is_trial")
        nullableBooleanAdapter.toJson(writer, value.is_trial)
        writer.name("validUntil")
        nullableStringAdapter.toJson(writer, value.validUntil)
        writer.name("valid_until")
        nullableStringAdapter.toJson(writer, value.valid_until)
        writer.name("data_fim_gratis")
        nullableStringAdapter.toJson(writer, value.data_fim_gratis)
        writer.endObject()
    }

    /**
     * Gives the adapter a readable name, "GeneratedJsonAdapter(ClientData)", for logs and
     * debugging. The 32 is only the builder's initial capacity.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("ClientData").append(')')
    }
}
