package com.example.ui.requests

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.api.ApiClient
import com.example.api.MusicRequestItem
import com.example.api.MusicRequestResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

private const val CACHE_KEY = "cached_music_requests"

private val itemsAdapter = Moshi.Builder().build()
    .adapter<List<MusicRequestItem>>(Types.newParameterizedType(List::class.java, MusicRequestItem::class.java))

/** The requests last cached in [sharedPref]; empty when none was or it can't be read. */
fun loadCachedRequests(sharedPref: SharedPreferences): List<MusicRequestItem> =
    sharedPref.getString(CACHE_KEY, null)?.let { runCatching { itemsAdapter.fromJson(it) }.getOrNull() } ?: emptyList()

fun saveCachedRequests(sharedPref: SharedPreferences, items: List<MusicRequestItem>) {
    sharedPref.edit().putString(CACHE_KEY, itemsAdapter.toJson(items)).apply()
}

/**
 * Reloads the user's requests (with the admin's replies) from the pedidos GET endpoints, asked by
 * the user's code, e-mail and [deviceId]; the first endpoint that answers decides, and its list
 * replaces [requestsList] and the cache. When none answers, the list shown stays.
 */
suspend fun fetchRequestsFromServer(
    isRefreshingList: MutableState<Boolean>,
    sharedPref: SharedPreferences,
    deviceId: String,
    requestsList: MutableState<List<MusicRequestItem>>
) {
    isRefreshingList.value = true
    val userId = sharedPref.getString("user_id", null)
    val email = sharedPref.getString("user_email", null)?.takeIf { it.isNotBlank() }
    val code = sharedPref.getString("user_codigo", null) ?: sharedPref.getString("codigo_usuario", null)
    val calls = listOf<suspend () -> Response<MusicRequestResponse>>(
        { ApiClient.apiService.getDbPedidosIndexPhp(userId, userId, email, email, email, code, code, deviceId) },
        { ApiClient.apiService.getPedidos(userId, userId, email, email, email, code, code, deviceId) },
        { ApiClient.apiService.getPedidosPhp(userId, userId, email, email, email, code, code, deviceId) },
        { ApiClient.apiService.getDbPedidos(userId, userId, email, email, email, code, code, deviceId) },
        { ApiClient.apiService.getDbPedidosListarPhp(userId, userId, email, email, email, code, code, deviceId) }
    )
    val items = withContext(Dispatchers.IO) {
        calls.firstNotNullOfOrNull { call ->
            try { call().takeIf { it.isSuccessful }?.body()?.getItemsList() } catch (e: Exception) { null }
        }
    }
    if (items != null) {
        requestsList.value = items
        saveCachedRequests(sharedPref, items)
    }
    isRefreshingList.value = false
}
