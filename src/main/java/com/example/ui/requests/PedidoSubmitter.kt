/*
 * Submits one music request by trying up to seven server endpoints in a fixed order and stopping
 * after the first one whose response parseBody accepts. The first five attempts send the
 * ready-made MusicRequestCreate payload through ApiClient.apiService. The last two build their own
 * fields from the cleaned title and artist, the Compose state values and the user details, then
 * post them to api/pedidos.php as JSON and then as a form. The outcome goes back to the caller
 * through shared Ref holders: requestSucceeded, successMsg and returnedId.
 */
package com.example.ui.requests

import androidx.compose.runtime.MutableState
import com.example.api.ApiClient
import com.example.api.MusicRequestCreate
import java.util.Locale
import kotlin.Pair
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * The attempts run one after another in the caller's coroutine, and each attempt after the first
 * runs only while requestSucceeded.element is false. If the caller passes it in as true, only the
 * first attempt is sent. An exception in an attempt is printed and the next attempt still runs, so
 * the caller has to read requestSucceeded to learn the outcome.
 */
internal suspend fun submitPedido(
    requestPayload: MusicRequestCreate,
    requestSucceeded: Ref.BooleanRef,
    successMsg: Ref.ObjectRef<String?>,
    cleanTitle: String,
    cleanArtist: String,
    deviceId: String,
    userName: String,
    userEmail: String,
    licenseKey: String,
    returnedId: Ref.ObjectRef<String?>,
    userId: String,
    requestType: MutableState<String>,
    genre: MutableState<String>,
    year: MutableState<String>,
    notes: MutableState<String>
) {
                                // Attempt 1: PHP pedidos endpoint
                                try {
                                    // The same payload object is reused unchanged by attempts one
                                    // to five.
                                    val response = ApiClient.apiService.createPedidosPhpRaw(requestPayload)
                                    // The success body is read first and the error body only when
                                    // it is null. If reading fails, the result is null, which
                                    // parseBody treats as empty text, so a 2xx or 3xx response
                                    // with an unreadable body still counts as accepted.
                                    val rawBody = try { response.body()?.string() ?: response.errorBody()?.string() } catch (e: Exception) { null }
                                    // parseBody returns the pair (accepted, message), and when the
                                    // request is accepted it may also store a server id in
                                    // returnedId.
                                    val parsed = parseBody(returnedId, response.code(), rawBody)
                                    if (parsed.first) {
                                        requestSucceeded.element = true
                                        // A null or blank server message leaves whatever
                                        // successMsg already held.
                                        if (!parsed.second.isNullOrBlank()) successMsg.element = parsed.second
                                    }
                                } catch (e: Exception) {
                                    // The exception is swallowed so control falls through to the
                                    // next endpoint.
                                    e.printStackTrace()
                                }
            
                                // Attempt 2: pedidos endpoint
                                if (!requestSucceeded.element) {
                                    // Attempts two to five repeat the same read, parse and record
                                    // steps. Only the ApiClient.apiService method that is called
                                    // changes.
                                    try {
                                        val response = ApiClient.apiService.createPedidosRaw(requestPayload)
                                        val rawBody = try { response.body()?.string() ?: response.errorBody()?.string() } catch (e: Exception) { null }
                                        val parsed = parseBody(returnedId, response.code(), rawBody)
                                        if (parsed.first) {
                                            requestSucceeded.element = true
                                            if (!parsed.second.isNullOrBlank()) successMsg.element = parsed.second
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
            
                                // Attempt 3: requests endpoint
                                if (!requestSucceeded.element) {
                                    try {
                                        val response = ApiClient.apiService.createRequestRaw(requestPayload)
                                        val rawBody = try { response.body()?.string() ?: response.errorBody()?.string() } catch (e: Exception) { null }
                                        val parsed = parseBody(returnedId, response.code(), rawBody)
                                        if (parsed.first) {
                                            requestSucceeded.element = true
                                            if (!parsed.second.isNullOrBlank()) successMsg.element = parsed.second
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
            
                                // Attempt 4: PHP pedidos "criar" endpoint
                                if (!requestSucceeded.element) {
                                    try {
                                        val response = ApiClient.apiService.createPedidosCriarPhpRaw(requestPayload)
                                        val rawBody = try { response.body()?.string() ?: response.errorBody()?.string() } catch (e: Exception) { null }
                                        val parsed = parseBody(returnedId, response.code(), rawBody)
                                        if (parsed.first) {
                                            requestSucceeded.element = true
                                            if (!parsed.second.isNullOrBlank()) successMsg.element = parsed.second
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
            
                                // Attempt 5: DB pedidos endpoint
                                if (!requestSucceeded.element) {
                                    // This is the last attempt that uses the shared payload; the
                                    // following attempts rebuild the fields by hand.
                                    try {
                                        val response = ApiClient.apiService.createDbPedidosRaw(requestPayload)
                                        val rawBody = try { response.body()?.string() ?: response.errorBody()?.string() } catch (e: Exception) { null }
                                        val parsed = parseBody(returnedId, response.code(), rawBody)
                                        if (parsed.first) {
                                            requestSucceeded.element = true
                                            if (!parsed.second.isNullOrBlank()) successMsg.element = parsed.second
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                // Attempt 6: direct POST to api/pedidos.php (JSON)
                                if (!requestSucceeded.element) {
                                    try {
                                        // Each value is written under several keys, for example
                                        // the title under title, musica_titulo and musica. type,
                                        // title, artist and device_id are always present, even
                                        // when blank. The other fields are added only when they
                                        // are non-blank.
                                        val jsonObject = JSONObject().apply {
                                            put("type", requestType.value)
                                            put("tipo", requestType.value)
                                            put("title", cleanTitle)
                                            put("musica_titulo", cleanTitle)
                                            put("musica", cleanTitle)
                                            put("artist", cleanArtist)
                                            put("artista", cleanArtist)
                                            // Optional fields are trimmed before the check and
                                            // before sending. A genre of "  " is left out, and "
                                            // Rock " is sent as "Rock".
                                            if (genre.value.trim().isNotBlank()) put("genre", genre.value.trim())
                                            if (year.value.trim().isNotBlank()) put("year", year.value.trim())
                                            if (notes.value.trim().isNotBlank()) {
                                                put("notes", notes.value.trim())
                                                put("observacoes", notes.value.trim())
                                                put("observacao", notes.value.trim())
                                            }
                                            // user_id appears only in this JSON body; the form
                                            // attempt below has no user_id key.
                                            if (userId.isNotBlank()) put("user_id", userId)
                                            if (userName.isNotBlank()) {
                                                put("user_name", userName)
                                                put("cliente_nome", userName)
                                            }
                                            if (userEmail.isNotBlank()) {
                                                put("user_email", userEmail)
                                                put("cliente_email", userEmail)
                                            }
                                            // The license key is sent under three keys:
                                            // license_key, codigo and cliente_codigo.
                                            if (licenseKey.isNotBlank()) {
                                                put("license_key", licenseKey)
                                                put("codigo", licenseKey)
                                                put("cliente_codigo", licenseKey)
                                            }
                                            put("device_id", deviceId)
                                        }
                                        val rawBody = jsonObject.toString()
                                        // The returned pair is used as (status code, body text),
                                        // which matches parseBody's code and rawBody parameters.
                                        val apiResponse = ApiClient.postJsonDirect("api/pedidos.php", rawBody)
                                        val parsed = parseBody(returnedId, apiResponse.first, apiResponse.second)
                                        if (parsed.first) {
                                            requestSucceeded.element = true
                                            if (!parsed.second.isNullOrBlank()) successMsg.element = parsed.second
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                // Attempt 7: direct POST to api/pedidos.php (form fields)
                                if (!requestSucceeded.element) {
                                    try {
                                        // The form carries the same fixed fields as the JSON body.
                                        // The optional fields below are added only when non-blank,
                                        // but the notes go under two keys here instead of three.
                                        val formMap = mutableMapOf<String, String>(
                                            "type" to requestType.value,
                                            "tipo" to requestType.value,
                                            "title" to cleanTitle,
                                            "musica_titulo" to cleanTitle,
                                            "musica" to cleanTitle,
                                            "artist" to cleanArtist,
                                            "artista" to cleanArtist,
                                            "device_id" to deviceId
                                        )
                                        if (genre.value.trim().isNotBlank()) formMap["genre"] = genre.value.trim()
                                        if (year.value.trim().isNotBlank()) formMap["year"] = year.value.trim()
                                        // Unlike the JSON body, the form has no observacao key.
                                        if (notes.value.trim().isNotBlank()) {
                                            formMap["notes"] = notes.value.trim()
                                            formMap["observacoes"] = notes.value.trim()
                                        }
                                        if (userName.isNotBlank()) {
                                            formMap["user_name"] = userName
                                            formMap["cliente_nome"] = userName
                                        }
                                        if (userEmail.isNotBlank()) {
                                            formMap["user_email"] = userEmail
                                            formMap["cliente_email"] = userEmail
                                        }
                                        if (licenseKey.isNotBlank()) {
                                            formMap["license_key"] = licenseKey
                                            formMap["codigo"] = licenseKey
                                            formMap["cliente_codigo"] = licenseKey
                                        }
                                        // The form map is posted to the same api/pedidos.php path
                                        // as the JSON attempt.
                                        val apiResponse = ApiClient.postFormDirect("api/pedidos.php", formMap)
                                        val parsed = parseBody(returnedId, apiResponse.first, apiResponse.second)
                                        if (parsed.first) {
                                            requestSucceeded.element = true
                                            if (!parsed.second.isNullOrBlank()) successMsg.element = parsed.second
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
            }

// Returns (accepted, message); any 2xx/3xx response counts as accepted unless the JSON body reports an error.
private fun parseBody(returnedId: Ref.ObjectRef<String?>, code: Int, rawBody: String?): Pair<Boolean, String?> {
    // The two ranges together accept any code from 200 to 399. For example, 302 passes, while 404,
    // 500 or a negative code returns (false, null) without looking at the body.
    if (code !in 200..299 && code !in 300..399) return false to null
    val text = rawBody?.trim() ?: ""
    // A missing or whitespace-only body with an accepted code counts as success with no message.
    if (text.isBlank()) return true to null
    // Only text that starts with "{" is inspected. A JSON array, HTML or plain text with an
    // accepted code falls through to the final line and is accepted.
    if (text.startsWith("{")) {
        return try {
            val obj = JSONObject(text)
            // The status is lowercased with Locale.ROOT, so "ERROR" and "Falha" also match.
            val status = obj.optString("status", "").lowercase(Locale.ROOT)
            // A success or sucesso key marks an error when it is boolean false, the number 0 or
            // the string "false". For example, {"success":0} does not read as a boolean, so
            // optBoolean returns its fallback true, but optInt yields 0 and sets isError.
            val isError = status == "error" || status == "falha" ||
                (obj.has("success") && (!obj.optBoolean("success", true) || obj.optInt("success", 1) == 0 || obj.optString("success") == "false")) ||
                (obj.has("sucesso") && (!obj.optBoolean("sucesso", true) || obj.optInt("sucesso", 1) == 0 || obj.optString("sucesso") == "false"))
            // The message under erro takes precedence over the one under error.
            val errMsg = obj.optString("erro").ifBlank { obj.optString("error") }
            // An error flag with no erro or error text does not reject the response. It falls into
            // the else branch and is returned as accepted.
            if (isError && errMsg.isNotBlank()) {
                false to errMsg
            } else {
                // The message is looked up under message, then mensagem, then msg; the first
                // non-blank value wins.
                val msg = obj.optString("message").ifBlank { obj.optString("mensagem").ifBlank { obj.optString("msg") } }
                // request_id is preferred over id. A numeric id comes back as text, so {"id":42}
                // stores "42".
                val reqId = obj.optString("request_id").ifBlank { obj.optString("id") }
                if (reqId.isNotBlank()) {
                    // returnedId is written only on an accepted response. Acceptance ends the
                    // attempt chain, so it is set at most once per submitPedido call.
                    returnedId.element = reqId
                }
                true to (if (msg.isNotBlank()) msg else null)
            }
        } catch (e: Exception) {
            // Text that starts with "{" but fails to parse as JSON still counts as accepted, with
            // no message.
            true to null
        }
    }
    // A non-JSON body with an accepted code is accepted, and its text is not used as the message.
    return true to null
}
