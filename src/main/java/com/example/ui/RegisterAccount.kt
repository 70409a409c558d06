/*
 * Registers a new trial account with the panel's register endpoint. It sends a JSON POST first,
 * then the same fields as a form-encoded POST if that attempt did not register. Both responses go
 * through the local parseJsonBody, which writes into the captured variables declared just before
 * it. On success those values are committed to the shared preferences, the pending referral is
 * cleared and the success flow runs on the main thread. Otherwise a message is built from the
 * server error text or the HTTP status, and loading is ended in the finally block.
 */
package com.example.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.compose.runtime.MutableState
import com.example.api.ApiClient
import com.example.api.AutoRegisterRequest
import com.example.utils.DeviceIdHelper
import com.example.utils.ReferralManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal suspend fun registerAccount(
    context: Context, enteredName: String, enteredEmail: String, enteredPassword: String,
    finalReferralCode: String?, sharedPref: SharedPreferences,
    isReferralValidatedState: MutableState<Boolean>, onLoginSuccess: () -> Unit,
    errorMessage: MutableState<String>, isLoading: MutableState<Boolean>
) {
    try {
        // One device identifier is sent under four different field names.
        val deviceId = DeviceIdHelper.getDeviceId(context)
        val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE})"

        val request = AutoRegisterRequest(
            enteredName,
            enteredEmail,
            enteredPassword,
            deviceId,
            deviceId,
            deviceId,
            deviceId,
            deviceModel,
            "trial",
            true,
            finalReferralCode
        )

        val formFields = mutableMapOf(
            "nome" to enteredName,
            "email" to enteredEmail,
            "senha" to enteredPassword,
            "device_id" to deviceId,
            "deviceId" to deviceId,
            "mac" to deviceId,
            "android_id" to deviceId,
            "device_model" to deviceModel,
            "plan_type" to "trial",
            "is_trial" to "1"
        )
        // The referral key is left out entirely when there is no code, rather than being sent
        // blank.
        if (finalReferralCode != null) {
            formFields["codigo_indicacao"] = finalReferralCode
        }

        // These locals are shared by both POST attempts through parseJsonBody and read afterwards
        // to decide what to store or show.
        var isSuccess = false
        var authToken: String? = null
        var clientPassword: String? = enteredPassword
        var clientName: String? = enteredName
        var clientCodigo: String? = null
        var isPremium = false
        // Two days is the default when no response supplies a positive day count.
        var diasRestantes = 2
        // An empty string is kept as the stored trial end when no date key is found.
        var dataFimGratis: String? = ""
        var indicacaoRegistrada = false
        var lastServerError: String? = null
        var primaryHttpCode = 0
        var primaryHttpRaw = ""

        // Returns true when the body looks like a successful registration and fills in the captured result fields.
        fun parseJsonBody(raw: String): Boolean {
            // A blank body counts as failure without attempting to parse it.
            if (raw.isBlank()) return false
            return try {
                    val json = JSONObject(raw)
                    // Success is detected loosely: any truthy success value, one of three status
                    // words, or just the presence of a token, client or credential key.
                    val successFlag = (json.optBoolean("success", false)
                        || json.optString("success") == "true"
                        || json.optString("success") == "1"
                        || json.optString("status") == "ativo"
                        || json.optString("status") == "success"
                        || json.optString("status") == "ok"
                        || json.has("token")
                        || json.has("client")
                        || json.has("codigo")
                        || json.has("senha")
                        || json.has("password")
                        || json.has("code"))

                    // The first non-blank message among five keys is taken as the server error.
                    val serverError = json.nonBlankString("error")
                        ?: json.nonBlankString("erro")
                        ?: json.nonBlankString("message")
                        ?: json.nonBlankString("mensagem")
                        ?: json.nonBlankString("msg")
                    // The error is kept even if this response is later accepted, and a later
                    // attempt can overwrite it.
                    if (serverError != null) lastServerError = serverError

                    // Error text vetoes success unless a credential-like key is also present. For
                    // example, {"success":true,"message":"ok"} has a success flag, but "ok" counts
                    // as an error and there is no token, so the body is rejected.
                    if (successFlag && (serverError == null || json.has("token") || json.has("senha") || json.has("password") || json.has("codigo") || json.has("code"))) {
                        // The nested client object may appear under any of three names, and each
                        // field falls back to it after the top-level keys.
                        val clientJson = json.optJSONObject("client")
                            ?: json.optJSONObject("usuario")
                            ?: json.optJSONObject("user")
                        authToken = json.nonBlankString("token") ?: clientJson?.nonBlankString("token")

                        clientPassword = json.nonBlankString("senha")
                            ?: json.nonBlankString("password")
                            ?: clientJson?.nonBlankString("senha")
                            ?: clientJson?.nonBlankString("password")
                            ?: enteredPassword

                        // With no code in the response, the password becomes the client code.
                        clientCodigo = json.nonBlankString("clientCode")
                            ?: json.nonBlankString("codigo")
                            ?: clientJson?.nonBlankString("codigo")
                            ?: json.nonBlankString("code")
                            ?: clientPassword

                        // The referral counts as registered if the server says so, or if a
                        // non-null code was already validated in the UI.
                        indicacaoRegistrada = json.optBoolean("indicacao_registrada", false)
                            || (finalReferralCode != null && isReferralValidatedState.value)

                        isPremium = json.optBoolean("is_premium", false)
                        dataFimGratis = json.nonBlankString("data_fim_gratis")
                            ?: json.nonBlankString("valid_until")
                            ?: json.nonBlankString("validUntil")
                            ?: clientJson?.nonBlankString("valid_until")
                            ?: clientJson?.nonBlankString("validUntil")
                            ?: dataFimGratis
                        // positiveInt treats 0, negatives and non-numbers as missing, so
                        // "dias_restantes":0 falls through to the next key and finally to 2.
                        diasRestantes = json.positiveInt("dias_restantes")
                            ?: json.positiveInt("days_remaining")
                            ?: json.positiveInt("dias")
                            ?: json.positiveInt("freeDays")
                            ?: clientJson?.positiveInt("dias_restantes")
                            ?: 2

                        val parsedName = json.nonBlankString("nome")
                            ?: json.nonBlankString("name")
                            ?: clientJson?.nonBlankString("name")
                            ?: clientJson?.nonBlankString("nome")
                            ?: enteredName
                        // parsedName always has a value from the chain, so this only guards
                        // against an entered name that is blank.
                        if (parsedName.isNotBlank()) clientName = parsedName

                        true
                    } else false
                } catch (e: Exception) {
                    // A non-JSON body, such as an HTML error page, ends up here and counts as
                    // failure.
                    Log.d("WelcomeScreen", "parseJsonBody error: ${e.message}")
                    false
                }
        }

        // The JSON body reuses the string map, so is_trial goes out as the string "1", not a
        // boolean.
        val jsonObj = JSONObject()
        formFields.forEach { (k, v) -> jsonObj.put(k, v) }
        val jsonBody = jsonObj.toString()
        try {
            // postJsonDirect returns the HTTP status and the raw body as a pair.
            val (httpCode, raw) = ApiClient.postJsonDirect("api/clients/register.php", jsonBody)
            primaryHttpCode = httpCode
            primaryHttpRaw = raw
            if (parseJsonBody(raw)) isSuccess = true
        } catch (e: Exception) {
            Log.d("WelcomeScreen", "JSON POST error: ${e.message}")
        }

        // Fall back to a form-encoded POST when the JSON request did not register the client.
        if (!isSuccess) {
            try {
                val (httpCode, raw) = ApiClient.postFormDirect("api/clients/register.php", formFields)
                // The first attempt's status and body are kept for the error message; the form
                // attempt only fills them when the JSON POST threw before setting them.
                if (primaryHttpCode == 0) primaryHttpCode = httpCode
                if (primaryHttpRaw.isBlank()) primaryHttpRaw = raw
                if (parseJsonBody(raw)) isSuccess = true
            } catch (e: Exception) {
                Log.d("WelcomeScreen", "Form POST error: ${e.message}")
            }
        }

        if (isSuccess) {
            // clientCodigo is set whenever parsing succeeded, so the password fallback only covers
            // the null type.
            val finalCodigo = clientCodigo ?: clientPassword
            // The same code is stored under three keys, and commit writes synchronously so the
            // login flow reads the new values.
            sharedPref.edit()
                .putString("user_name", clientName)
                .putString("user_email", enteredEmail)
                .putString("user_password", clientPassword)
                .putString("user_codigo", finalCodigo)
                .putString("codigo_usuario", finalCodigo)
                .putString("user_license_key", finalCodigo)
                .putBoolean("acesso_gratis", true)
                .putString("data_fim_gratis", dataFimGratis)
                .putInt("dias_restantes", diasRestantes)
                .putBoolean("is_premium", isPremium)
                .putBoolean("indicacao_registrada", indicacaoRegistrada)
                .putBoolean("is_logged_in", true)
                .putBoolean("first_sync_completed", false)
                .putBoolean("explicitly_logged_out", false)
                .let { editor ->
                    authToken?.takeIf { it.isNotBlank() }?.let { token ->
                        editor.putString("auth_token", token)
                        editor.putString("token", token)
                        // Later API calls pick up the token from the client object, not only from
                        // the preferences.
                        ApiClient.authToken = token
                    }
                    editor.commit()
                }

            // The pending referral is consumed only after a successful registration.
            sharedPref.edit().remove("pending_referral_code").apply()
            ReferralManager.capturedReferralCode.value = null

            withContext(Dispatchers.Main) {
                // The referral flag is passed wrapped in a BooleanRef.
                showReferralSuccessAndLogin(Ref.BooleanRef().apply { element = indicacaoRegistrada }, context, onLoginSuccess)
            }
        } else {
            // A server-supplied message takes priority over any status-based text.
            val displayError = if (!lastServerError.isNullOrBlank()) {
                lastServerError!!
            } else when (primaryHttpCode) {
                500 -> "Erro 500 no Servidor (api/clients/register.php): O PHP do painel encontrou um erro interno ao processar o registro no banco de dados. Verifique os logs de erro do Apache/Nginx ou PHP no servidor."
                404 -> "Erro 404: Endpoint api/clients/register.php não encontrado."
                else -> if (primaryHttpRaw.isNotBlank()) "Resposta do Servidor (HTTP $primaryHttpCode): $primaryHttpRaw" else "Erro ao conectar com o painel (HTTP $primaryHttpCode)."
            }
            
            withContext(Dispatchers.Main) {
                showDetailError(displayError, errorMessage)
            }
        }
    } catch (e: Exception) {
        // This catches failures outside the two guarded POSTs, for example while reading the
        // device id or writing preferences.
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            showConnectionError(e, errorMessage)
        }
    } finally {
        // Loading is ended on the main thread whether registration succeeded, failed or threw.
        withContext(Dispatchers.Main) {
            finishLoading(isLoading)
        }
    }
}

/**
 * With org.json, optString on a JSON null returns the text "null", so the isNull check rejects it
 * along with missing and blank values.
 */
private fun JSONObject.nonBlankString(key: String): String? =
    optString(key).takeIf { it.isNotBlank() && !isNull(key) }

/**
 * A missing or non-numeric key yields -1, which is then rejected together with zero.
 */
private fun JSONObject.positiveInt(key: String): Int? =
    optInt(key, -1).takeIf { it > 0 }
