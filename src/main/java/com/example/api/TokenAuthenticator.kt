/*
 * Recovers from authentication challenges by logging in again with credentials kept in app
 * preferences and resending the rejected request with a fresh bearer token. authenticate caps
 * repeats and skips login paths, then calls renewToken, which posts one JSON body to two login
 * URLs in turn through its own client. The first accepted token goes into ApiClient.authToken and
 * preferences before it becomes the Authorization header; any null return hands the failed
 * response back to the caller.
 */
package com.example.api

import android.content.Context
import android.util.Log
import com.example.utils.DeviceIdHelper
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route
import org.json.JSONObject

class TokenAuthenticator : Authenticator {
    
    companion object {
        private const val TAG = "SYNC_AUTH"
        /**
         * Has no authenticator installed, so a rejected login call cannot re-enter authenticate;
         * each URL waits at most 15 seconds to connect and 15 to read.
         */
        private val authClient = OkHttpClient.Builder()
            .followRedirects(true)
            .followSslRedirects(true)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        fun renewToken(context: Context): String? {
            val sharedPref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            // Falls back through four keys in order; the first non-null value wins even if blank,
            // and the checks below then treat a blank one as absent.
            val codigo = sharedPref.getString("user_codigo", null) 
                ?: sharedPref.getString("user_password", null)
                ?: sharedPref.getString("user_license_key", null)
                ?: sharedPref.getString("codigo_usuario", null)
            
            val userEmail = sharedPref.getString("user_email", null)
            val password = sharedPref.getString("user_password", null)
            
            // Needs a code or an email; since the code falls back to user_password, a stored
            // password also passes, but a name alone does not.
            if (codigo.isNullOrBlank() && userEmail.isNullOrBlank()) {
                Log.d(TAG, "Nenhuma credencial salva para renovar token.")
                return null
            }
            
            val deviceId = DeviceIdHelper.getDeviceId(context)
            
            // Each non-blank credential is copied under several alias keys; missing or blank ones
            // add no keys, while the three device keys are always put.
            val jsonBody = JSONObject().apply {
                if (!codigo.isNullOrBlank()) {
                    put("codigo", codigo)
                    put("code", codigo)
                    put("pin", codigo)
                    put("codigo_pin", codigo)
                }
                
                val userName = sharedPref.getString("user_name", null)
                if (!userName.isNullOrBlank()) {
                    put("name", userName)
                    put("nome", userName)
                    put("user_name", userName)
                    put("client_name", userName)
                }
                
                if (!password.isNullOrBlank()) {
                    put("password", password)
                    put("senha", password)
                }
                
                if (!userEmail.isNullOrBlank()) {
                    put("email", userEmail)
                    put("user_email", userEmail)
                    put("client_email", userEmail)
                    put("mail", userEmail)
                }
                
                put("device_id", deviceId)
                put("deviceId", deviceId)
                put("mac", deviceId)
            }
            
            // Built once and posted to both URLs; a body made from a string can be written again
            // on each attempt.
            val requestBody = jsonBody.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            
            val urls = listOf(
                "${ServerEndpoints.computeBaseUrl()}api/login.php",
                "${ServerEndpoints.computeBaseUrl()}api/login"
            )
            
            // Returns on the first accepted token; a non-2xx status, empty body, unparseable JSON
            // or rejected token falls through to the next URL, and exhausting both yields null.
            for (loginUrl in urls) {
                val loginRequest = Request.Builder()
                    .url(loginUrl)
                    .post(requestBody)
                    .header("Accept", "application/json")
                    .header("User-Agent", "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36")
                    .build()
                
                try {
                    authClient.newCall(loginRequest).execute().use { loginResponse ->
                    if (loginResponse.isSuccessful) {
                        val respBody = loginResponse.body?.string()
                        if (!respBody.isNullOrBlank()) {
                            val json = JSONObject(respBody)
                            
                            val usuarioObj = json.optJSONObject("usuario") ?: json.optJSONObject("user")
                            val clientObj = json.optJSONObject("client")

                            // Checked in order: token, access_token, auth_token, then token inside
                            // usuario or user, then inside client; takeIf turns blank results into
                            // null so the chain moves on.
                            val newToken = json.optString("token").takeIf { it.isNotBlank() }
                                ?: json.optString("access_token").takeIf { it.isNotBlank() }
                                ?: json.optString("auth_token").takeIf { it.isNotBlank() }
                                ?: usuarioObj?.optString("token")?.takeIf { it.isNotBlank() }
                                ?: clientObj?.optString("token")?.takeIf { it.isNotBlank() }
                                
                            val status = json.optString("status").lowercase()
                            // A missing success field defaults to true, so only an explicit false
                            // rejects the token.
                            val successField = json.optBoolean("success", true)
                            
                            // Example: {"token":"abc","status":"OK"} is accepted since status
                            // lowercases to ok; with "status":"Bloqueado" it is rejected and the
                            // next URL is tried.
                            if (!newToken.isNullOrBlank() && status != "limit_exceeded" && status != "error" && status != "bloqueado" && successField) {
                                Log.d(TAG, "Token renovado com sucesso! Atualizando ApiClient e SharedPreferences.")
                                ApiClient.authToken = newToken
                                // Editor.apply updates the in-memory preferences at once and
                                // writes to disk in the background.
                                sharedPref.edit().apply {
                                    putString("auth_token", newToken)
                                    putString("token", newToken)
                                    putBoolean("is_logged_in", true)
                                }.apply()
                                return newToken
                            }
                        }
                    }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Tentativa de renovação em $loginUrl falhou: ${e.message}")
                }
            }
            return null
        }
    }

    /**
     * Counts this response plus each earlier one in its priorResponse chain, redirects included; a
     * first challenge yields 1.
     */
    private fun responseCount(response: Response): Int {
        var result = 1
        var priorResponse = response.priorResponse
        while (priorResponse != null) {
            result++
            priorResponse = priorResponse.priorResponse
        }
        return result
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        // Limite de 3 tentativas para evitar loop infinito
        if (responseCount(response) >= 3) {
            return null
        }

        // Se for a própria requisição de login, aborta
        if (response.request.url.encodedPath.contains("login")) {
            // Any path containing the substring login is returned unchanged instead of triggering
            // another login.
            return null
        }

        val context = ApiClient.appContext ?: return null
        val newToken = renewToken(context) ?: return null

        // Re-executa a requisição original anexando o novo token
        val newTokenValue = if (newToken.startsWith("Bearer ", ignoreCase = true)) {
            // Example: abc becomes Bearer abc, while a token already starting with bearer in any
            // letter case is sent unchanged.
            newToken
        } else {
            "Bearer $newToken"
        }
        
        Log.d(TAG, "Reenviando requisição autenticada após renovação de token: ${response.request.url.encodedPath}")
        
        // newBuilder keeps the original method, URL and body; header replaces any earlier
        // Authorization value.
        return response.request.newBuilder()
            .header("Authorization", newTokenValue)
            .build()
    }
}
