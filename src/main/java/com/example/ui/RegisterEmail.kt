/*
 * Saves an e-mail to app preferences, tries to report the device online to the server, then shows
 * a toast and passes the e-mail to onSuccess, with failures also ending in success.
 */
package com.example.ui

import android.content.Context
import android.provider.Settings
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.api.ApiClient
import com.example.api.PingOnlineRequest

internal suspend fun saveRegisteredEmail(
    context: Context,
    cleanEmail: String,
    onSuccess: (String) -> Unit,
    isLoading: MutableState<Boolean>
) {
    try {
        val sharedPref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // ANDROID_ID can come back null, so a fixed fallback id is sent instead.
        val deviceId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: "device_id"

        val userCode = sharedPref.getString("user_codigo", "") ?: ""
        val username = sharedPref.getString("user_name", "Usuário") ?: "Usuário"

        // The e-mail is stored before the network call, so it persists whatever the ping does.
        sharedPref.edit().putString("user_email", cleanEmail).apply()

        try {
            val apiService = ApiClient.apiService
            apiService.pingOnline(
                PingOnlineRequest(
                    deviceId = deviceId,
                    codigo = userCode,
                    email = cleanEmail,
                    status = "online"
                )
            )
        } catch (e: Exception) {
            // A failed server sync is ignored; the e-mail is already stored locally.
        }

        Toast.makeText(context, "E-mail cadastrado com sucesso!", Toast.LENGTH_SHORT).show()
        onSuccess(cleanEmail)

    } catch (e: Exception) {
        // Any other failure lands here; the e-mail is written again and the caller still gets
        // onSuccess.
        e.printStackTrace()
        val sharedPref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        sharedPref.edit().putString("user_email", cleanEmail).apply()
        Toast.makeText(context, "E-mail salvo com sucesso!", Toast.LENGTH_SHORT).show()
        onSuccess(cleanEmail)
    } finally {
        // The loading flag is cleared on every path, including when onSuccess throws.
        isLoading.value = false
    }
}
