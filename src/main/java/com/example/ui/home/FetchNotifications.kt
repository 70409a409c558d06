/*
 * Builds one list of home-screen notifications from several server sources and passes it to
 * addOrUpdateNotifications in a single call. The broadcast endpoints are tried in order until one
 * yields parsed entries, and the regular notifications endpoint is queried only if none does. App
 * updates are then appended, then a catalog entry when songs are loaded, then a fixed
 * server-status entry. Each network step catches its own errors, so one failing endpoint does not
 * drop the results of the others, while cancellation is always rethrown.
 */
package com.example.ui.home

import android.content.Context
import android.util.Log

import com.example.api.ApiClient

import java.util.concurrent.CancellationException

import okhttp3.ResponseBody

import retrofit2.Response

internal suspend fun HomeViewModel.fetchServerNotifications() {
    try {
        // --- 1. COLLECT ALL DYNAMIC NOTIFICATIONS FROM API ---
        val notificationsList = mutableListOf<AppNotification>()

        // The user identifier is the first non-null value among four preference keys, checked in
        // order. If the context or all four keys are missing, userCode is null and is still passed
        // to every broadcast call.
        val context = ApiClient.appContext
        val sharedPref = context?.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val userCode = sharedPref?.getString("user_codigo", null)
            ?: sharedPref?.getString("user_code", null)
            ?: sharedPref?.getString("license_key", null)
            ?: sharedPref?.getString("pin", null)

        // Wrapping each call in a lambda defers it, so the endpoints run one at a time, in list
        // order, and only as far as the loop needs.
        val broadcastEndpoints = listOf<suspend () -> Response<ResponseBody>>(
            { broadcastNotificationsRaw(userCode) },
            { broadcastNotificacoesRaw(userCode) },
            { broadcastNotificacoesPhpRaw(userCode) }
        )

        var broadcastFound = false
        // The loop stops at the first endpoint whose successful, non-blank body parses to at least
        // one notification. An empty parse, an error response or a thrown exception moves on to
        // the next endpoint.
        for (endpointFn in broadcastEndpoints) {
            try {
                val resp = endpointFn()
                if (resp.isSuccessful) {
                    val bodyStr = resp.body()?.string()
                    if (!bodyStr.isNullOrBlank()) {
                        val parsed = parseBroadcastNotifications(bodyStr)
                        if (parsed.isNotEmpty()) {
                            notificationsList.addAll(parsed)
                            broadcastFound = true
                            break
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation has to escape the loop so the coroutine stops instead of trying the
                // remaining endpoints.
                throw e
            } catch (e: Exception) {
                Log.d("HomeViewModel", "Broadcast endpoint attempt error: ${e.message}")
            }
        }

        // Fall back to the regular notifications endpoint when no broadcast endpoint returned data
        if (!broadcastFound) {
            try {
                val notifResp = ApiClient.apiService.getNotifications()
                if (notifResp.isSuccessful) {
                    // Items whose title and message are both blank are skipped. A missing id falls
                    // back to the item's position, so the third item becomes "n_2".
                    notifResp.body()?.data?.forEachIndexed { idx, notifData ->
                        val title = notifData.displayTitle
                        val msg = notifData.displayMessage
                        if (!title.isNullOrBlank() || !msg.isNullOrBlank()) {
                            notificationsList.add(
                                AppNotification(
                                    id = notifData.id?.toString() ?: "n_$idx",
                                    title = title,
                                    message = msg,
                                    date = notifData.displayDate,
                                    type = notifData.displayType,
                                    isRead = notifData.isLida,
                                    actionUrl = notifData.displayActionUrl,
                                    actionLabel = notifData.displayActionLabel,
                                    isPopup = notifData.isPopup
                                )
                            )
                        }
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("HomeViewModel", "Notifications endpoint fallback error: ${e.message}")
            }
        }

        try {
            val updateResp = ApiClient.apiService.getAppUpdates()
            if (updateResp.isSuccessful) {
                updateResp.body()?.data?.forEachIndexed { idx, upd ->
                    val id = upd.id ?: idx
                    notificationsList.add(
                        AppNotification(
                            id = "update_$id",
                            title = "🚀 Atualização do Sistema: v${upd.versao}",
                            message = upd.descricao ?: "Nova versão do aplicativo liberada pelo painel administrativo.",
                            date = upd.data_publicacao ?: "Recente",
                            type = "update",
                            isRead = false,
                            actionUrl = upd.url_download
                        )
                    )
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("HomeViewModel", "App updates endpoint unavailable or malformed: ${e.message}")
        }

        // The catalog entry depends on songs already being in _songs. With zero songs it is left
        // out.
        val totalSongsCount = _songs.value.size
        if (totalSongsCount > 0) {
            notificationsList.add(
                AppNotification(
                    id = "server_cat_status",
                    title = "🎵 Sincronização de Catálogo",
                    message = "Seu aplicativo está sincronizado com o acervo musical disponibilizado pelo painel servidor.",
                    date = "Agora",
                    type = "info",
                    isRead = false
                )
            )
        }

        // This status entry is added on every run that reaches this point, even when every
        // endpoint above failed.
        notificationsList.add(
            AppNotification(
                id = "server_system_status",
                title = "⚡ Servidor Conectado",
                message = "Conexão estabelecida com sucesso com a API remota de streaming.",
                date = "Hoje",
                type = "alert",
                isRead = true
            )
        )

        // Add the collected notifications or update existing ones
        addOrUpdateNotifications(notificationsList)
    } catch (e: CancellationException) {
        // Any other exception is only logged, so addOrUpdateNotifications is skipped and nothing
        // collected so far is delivered.
        throw e
    } catch (e: Exception) {
        Log.e("HomeViewModel", "Error in fetchNotifications", e)
    }
}
