/*
 * Converts LoginRequest to and from a JSON object keyed email, senha, password, code, codigo and
 * pin. All six are nullable strings handled by one shared string adapter. fromJson accepts keys in
 * any order and ignores unknown ones. It tracks which keys it has seen in a bit mask, which picks
 * between the primary constructor and a cached default-filling one. toJson always emits the six
 * keys in declaration order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRequest>() {

    /**
     * Position in this list is the branch number in fromJson, so reordering or inserting a name
     * requires moving the when branches to match.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("email", "senha", "password", "code", "codigo", "pin")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "email")

    @Volatile
    private var constructorRef: Constructor<LoginRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(LoginRequest)"

    override fun fromJson(reader: JsonReader): LoginRequest {

        var email: String? = null
        var senha: String? = null
        var password: String? = null
        var code: String? = null
        var codigo: String? = null
        var pin: String? = null

        // Bits 0x1 to 0x20 stand for the six properties in order. Each read clears one bit, so a
        // key present with a JSON null still counts as supplied.
        var mask0 = -1

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {

                0 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    senha = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    password = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }

                3 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }

                4 -> {
                    codigo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }

                5 -> {
                    pin = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // -1 with its low six bits cleared is -64, which means every key appeared. For example, a
        // body with only email and senha leaves -4, and the constructor below sets the other four
        // properties to their null defaults.
        if (mask0 == -64) {
            return LoginRequest(email, senha, password, code, codigo, pin)
        }

        // Properties absent from the JSON take their defaults through the synthetic constructor.
        val localConstructor: Constructor<LoginRequest> = constructorRef
            ?: LoginRequest::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

        // The trailing null fills the marker parameter that the default-argument constructor
        // signature requires.
        return localConstructor.newInstance(email, senha, password, code, codigo, pin, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: LoginRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)

        writer.name("senha")
        nullableStringAdapter.toJson(writer, value_.senha)

        writer.name("password")
        nullableStringAdapter.toJson(writer, value_.password)

        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)

        writer.name("codigo")
        nullableStringAdapter.toJson(writer, value_.codigo)

        writer.name("pin")
        nullableStringAdapter.toJson(writer, value_.pin)

        writer.endObject()
    }
}
