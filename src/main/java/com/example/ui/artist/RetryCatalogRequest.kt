package com.example.ui.artist

import com.example.api.ApiClient
import retrofit2.Response

/**
 * Same call as catalogRequest but with the retry header and new token; any exception yields null.
 */
private suspend fun retryCatalogRequest(
    retryAuthHeader: String?,
    newToken: String,
    code: String,
    artistIdParam: String?,
    isNumericId: Boolean,
    artistName: String?
): Response<okhttp3.ResponseBody>? {
    return try {
        ApiClient.apiService.getCatalogRaw(
            auth = retryAuthHeader,
            token = newToken,
            code = code,
            id_cliente = artistIdParam,
            nombre = if (!isNumericId) artistName else null
        )
    } catch (e: Exception) { null }
}
