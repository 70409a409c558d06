/*
 * Attempts a login against a chain of server endpoints and stops at the first response whose body
 * passes isStrictSuccess. From the user, client or top-level fields of that body it derives the
 * code, name, email, token and free-access values. On success these are written to
 * SharedPreferences, the token is put on ApiClient, an online ping and a device heartbeat are
 * sent, and onLoginSuccess is called. On failure a message goes to errorMessage, and isLoading is
 * reset on the main dispatcher either way.
 */
package com.example.ui

import android.content.Context
import android.util.Log
import com.example.api.ApiClient
import com.example.api.LoginRequest
import com.example.api.PingOnlineRequest
import com.example.api.isStrictSuccess
import com.example.utils.UserDisplayNameHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * effectiveName is only read once, to seed finalName, and is never written back. UI state
 * (errorMessage, isLoading) and the success callback are touched only inside
 * withContext(Dispatchers.Main), while the network calls run on the caller's dispatcher.
 */
internal suspend fun runLogin(
    context: Context,
    effectiveCode: String,
    effectiveName: Ref.ObjectRef<String?>,
    enteredEmail: String,
    enteredName: String,
    sharedPref: android.content.SharedPreferences,
    onLoginSuccess: () -> Unit,
    errorMessage: androidx.compose.runtime.MutableState<String?>,
    isLoading: androidx.compose.runtime.MutableState<Boolean>
) {
    try {
        val deviceId = com.example.utils.DeviceIdHelper.getDeviceId(context)
        val deviceModelInfo = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL} (Android ${android.os.Build.VERSION.RELEASE})"

        // These defaults survive only when the matching server fields are absent; for example,
        // diasRestantes stays 30 unless dias_restantes or dias_expiracao arrives.
        var finalCode: String? = effectiveCode
        var finalToken: String? = null
        var finalName: String? = effectiveName.element
        var finalEmail: String? = enteredEmail
        var acessoGratis: Boolean = false
        var dataFimGratis: String? = ""
        var diasRestantes: Int = 30

        var loginSuccess = false
        var serverErrorMessage: String? = null
        // Only the two legacy calls below record their HTTP status here, so the status codes of
        // the first three attempts are never used for the error message.
        var lastFailedCode: Int? = null

        // 1. Tentar chamar o login do server
        val apiResponse = try {
            // Each attempt yields its response only when it is HTTP-successful and
            // isStrictSuccess() is true; a failed check or an exception yields null, which makes
            // the elvis operator move on to the next endpoint.
            val loginReq = LoginRequest(
                email = if (enteredEmail.isBlank()) null else enteredEmail,
                codigo = effectiveCode,
                code = effectiveCode,
                password = effectiveCode,
                senha = effectiveCode,
                pin = effectiveCode
            )
            // The same code is sent under every credential field name, so whichever field the
            // endpoint reads receives it.
            val resp = ApiClient.apiService.loginDirect(loginReq)
            if (resp.isSuccessful && resp.body()?.isStrictSuccess() == true) resp else null
        } catch (e: Exception) {
            Log.d("LoginScreen", "loginDirect failed: ${e.message}")
            null
        } ?: try {
            val loginReq = LoginRequest(
                email = if (enteredEmail.isBlank()) null else enteredEmail,
                codigo = effectiveCode,
                code = effectiveCode,
                password = effectiveCode,
                senha = effectiveCode,
                pin = effectiveCode
            )
            val resp = ApiClient.apiService.loginAuth(loginReq)
            if (resp.isSuccessful && resp.body()?.isStrictSuccess() == true) resp else null
        } catch (e: Exception) {
            Log.d("LoginScreen", "loginAuth failed: ${e.message}")
            null
        } ?: try {
            val loginReq = LoginRequest(
                email = if (enteredEmail.isBlank()) null else enteredEmail,
                codigo = effectiveCode,
                code = effectiveCode,
                password = effectiveCode,
                senha = effectiveCode,
                pin = effectiveCode
            )
            val resp = ApiClient.apiService.loginGoMusic(loginReq)
            if (resp.isSuccessful && resp.body()?.isStrictSuccess() == true) resp else null
        } catch (e: Exception) {
            Log.d("LoginScreen", "loginGoMusic failed: ${e.message}")
            null
        }

        // Fallback: loginAuthPhp, depois login
        val loginReqLegacy = LoginRequest(
            email = if (enteredEmail.isBlank()) null else enteredEmail,
            codigo = effectiveCode,
            code = effectiveCode,
            password = effectiveCode,
            senha = effectiveCode,
            pin = effectiveCode
        )
        // loginAuthPhp runs only if all three chained attempts produced null.
        val phpResponse = if (apiResponse != null) {
            apiResponse
        } else {
            try {
                val respGet = ApiClient.apiService.loginAuthPhp(loginReqLegacy)
                if (respGet.isSuccessful && respGet.body()?.isStrictSuccess() == true) {
                    respGet
                } else {
                    lastFailedCode = respGet.code()
                    null
                }
            } catch (ex: Exception) {
                Log.d("LoginScreen", "loginAuthPhp fallback failed: ${ex.message}")
                null
            }
        }

        // login is the last attempt and runs only when loginAuthPhp also produced nothing.
        val finalResponse = if (phpResponse != null) {
            phpResponse
        } else {
            try {
                val respPost = ApiClient.apiService.login(loginReqLegacy)
                if (respPost.isSuccessful && respPost.body()?.isStrictSuccess() == true) {
                    respPost
                } else {
                    lastFailedCode = respPost.code()
                    null
                }
            } catch (ex: Exception) {
                Log.d("LoginScreen", "login fallback failed: ${ex.message}")
                null
            }
        }

        // A non-null finalResponse has already passed both checks in whichever step produced it.
        if (finalResponse != null && finalResponse.isSuccessful) {
            val body = finalResponse.body()
            if (body != null && body.isStrictSuccess()) {
                loginSuccess = true

                // Extrair usuário e cliente
                val user = body.usuario ?: body.user ?: body.user_info ?: body.user_data
                val client = body.client

                finalToken = body.token

                val incomingNotifs = body.notifications ?: body.avisos
                if (!incomingNotifs.isNullOrEmpty()) {
                    com.example.utils.UsageAnalyticsManager.onNotificationsReceived?.invoke(incomingNotifs)
                }

                if (user != null) {
                    // The code falls back through the user's own credential fields, then the
                    // body's, and finally the code the user typed.
                    finalCode = user.senha ?: user.password ?: user.codigo ?: user.code ?: user.pin ?: body.senha ?: body.password ?: effectiveCode
                    val serverName = user.nome ?: user.name ?: ""
                    // The server name is adopted only when the helper accepts it and the user left
                    // the name field blank. A typed name is kept regardless, and is applied again
                    // at the success step.
                    if (!UserDisplayNameHelper.isInvalidOrMachineName(serverName)) {
                        if (enteredName.isBlank()) {
                            finalName = serverName
                        }
                    }
                    val serverEmail = user.email ?: user.user_email
                    // A server email replaces finalEmail only if it is non-blank, does not end
                    // with the listed domain, is not one of the two listed addresses, and the user
                    // typed no email.
                    if (!serverEmail.isNullOrBlank() && !serverEmail.endsWith("@device.com") && serverEmail != "user@exemplo.com" && serverEmail != "cliente@email.com") {
                        if (enteredEmail.isBlank()) {
                            finalEmail = serverEmail
                        }
                    }
                    acessoGratis = user.acesso_gratis ?: body.acesso_gratis ?: false
                    dataFimGratis = user.data_fim_gratis ?: user.valid_until ?: user.validUntil ?: body.data_fim_gratis ?: body.validUntil ?: body.valid_until ?: ""
                    diasRestantes = user.dias_restantes ?: body.dias_restantes ?: body.dias_expiracao ?: 30
                } else if (client != null) {
                    // Unlike the user branch, the client branch can use client.id as text for the
                    // code, and it reads acesso_gratis and the day counts only from the top-level
                    // body.
                    finalCode = client.senha ?: client.password ?: client.code ?: client.pin ?: client.id?.toString() ?: body.senha ?: body.password ?: effectiveCode
                    val serverName = client.name ?: client.nome ?: ""
                    if (!UserDisplayNameHelper.isInvalidOrMachineName(serverName)) {
                        if (enteredName.isBlank()) {
                            finalName = serverName
                        }
                    }
                    val serverEmail = client.email
                    if (!serverEmail.isNullOrBlank() && !serverEmail.endsWith("@device.com") && serverEmail != "user@exemplo.com" && serverEmail != "cliente@email.com") {
                        if (enteredEmail.isBlank()) {
                            finalEmail = serverEmail
                        }
                    }
                    dataFimGratis = client.validUntil ?: client.valid_until ?: body.validUntil ?: body.valid_until ?: ""
                    acessoGratis = body.acesso_gratis ?: false
                    diasRestantes = body.dias_restantes ?: body.dias_expiracao ?: 30
                } else {
                    // With neither a user nor a client object, every value comes from top-level
                    // body fields. Name and email keep the values they started with.
                    finalCode = body.senha ?: body.password ?: body.code ?: body.pin ?: body.codigo ?: effectiveCode
                    dataFimGratis = body.data_fim_gratis ?: body.validUntil ?: body.valid_until ?: ""
                    acessoGratis = body.acesso_gratis ?: false
                    diasRestantes = body.dias_restantes ?: body.dias_expiracao ?: 30
                }
            } else {
                loginSuccess = false
                // Server-supplied error text is preferred in the order erro, error, message,
                // mensagem, before the fixed message.
                serverErrorMessage = body?.erro ?: body?.error ?: body?.message ?: body?.mensagem ?: "Conta não encontrada no painel ou senha incorreta."
            }
        } else {
            loginSuccess = false
            // In this branch finalResponse is null, so the status comes from lastFailedCode. For
            // example, if loginAuthPhp returns 404 and login then throws, lastFailedCode stays 404
            // and the account-not-found message is shown.
            serverErrorMessage = when (finalResponse?.code() ?: lastFailedCode) {
                401 -> "E-mail ou senha incorretos no painel."
                404 -> "Conta não encontrada no banco de dados do painel."
                403 -> "Aparelho ou conta bloqueados no painel."
                else -> "Não foi possível validar sua conta no painel. Verifique seus dados de acesso."
            }
        }

        if (loginSuccess) {
            // A typed name always wins; otherwise the helper builds the display name from the
            // server name, email, code and device id.
            val cleanName = if (enteredName.isNotBlank()) enteredName else UserDisplayNameHelper.getCleanDisplayName(finalName, finalEmail, finalCode, deviceId)
            finalName = cleanName
            
            // The same code is stored under four keys. first_sync_completed is reset to false, and
            // explicitly_logged_out is cleared.
            val editor = sharedPref.edit()
                .putString("user_name", finalName)
                .putString("user_email", finalEmail)
                .putString("user_password", finalCode)
                .putString("user_codigo", finalCode)
                .putString("codigo_usuario", finalCode)
                .putString("user_license_key", finalCode)
                .putBoolean("acesso_gratis", acessoGratis)
                .putString("data_fim_gratis", dataFimGratis)
                .putInt("dias_restantes", diasRestantes)
                .putBoolean("is_logged_in", true)
                .putBoolean("first_sync_completed", false)
                .putBoolean("explicitly_logged_out", false)

            // With a null or blank token, the stored token keys and ApiClient.authToken are left
            // as they were.
            if (!finalToken.isNullOrBlank()) {
                editor.putString("auth_token", finalToken)
                editor.putString("token", finalToken)
                ApiClient.authToken = finalToken
            }
            // commit writes synchronously, so the saved login state is in place before the ping
            // and before onLoginSuccess runs; its boolean result is not checked.
            editor.commit()

            // Registra o aparelho (Status Online) ao fazer o login
            val emailForPing = if (finalEmail.isNullOrBlank()) null else finalEmail
            val pingRequest = PingOnlineRequest(
                email = emailForPing,
                user_email = emailForPing,
                client_email = emailForPing,
                device_id = deviceId,
                deviceId = deviceId,
                nome = finalName,
                user_name = finalName,
                name = finalName,
                status = "online",
                codigo = finalCode,
                code = finalCode
            )
            // The ping and the heartbeat share one request object. Each failure is caught on its
            // own, so neither blocks the other or the success callback.
            try {
                ApiClient.apiService.pingOnline(pingRequest)
            } catch (pingErr: Exception) {
                // Falha no ping não impede o login
            }
            try {
                ApiClient.apiService.deviceHeartbeat(pingRequest)
            } catch (heartbeatErr: Exception) {
                // Falha no heartbeat não impede o login
            }

            // The callback runs only after preferences are committed and both network
            // notifications have returned or failed.
            withContext(Dispatchers.Main) {
                onLoginSuccess()
            }
        } else {
            withContext(Dispatchers.Main) {
                errorMessage.value = serverErrorMessage
            }
        }
    } catch (e: Exception) {
        // This catches exceptions raised outside the inner try blocks, such as from getDeviceId,
        // the name helper or the preference writes, and shows the exception message to the user.
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            errorMessage.value = "Erro inesperado: ${e.message}"
        }
    } finally {
        // Runs after success, failure and the outer catch alike, so the loading state is always
        // cleared once the attempt ends.
        withContext(Dispatchers.Main) {
            isLoading.value = false
        }
    }
}
