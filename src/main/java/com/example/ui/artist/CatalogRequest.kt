package com.example.ui.artist

import com.example.api.ApiClient
import retrofit2.Response

private suspend fun catalogRequest(
    authHeader: String?,
    resolvedToken: String,
    code: String,
    artistIdParam: String?,
    isNumericId: Boolean,
    artistName: String?
): Response<okhttp3.ResponseBody>? {
    return try {
        // nombre is sent only for non-numeric ids; any exception returns null instead of
        // propagating.
        ApiClient.apiService.getCatalogRaw(
            auth = authHeader,
            token = resolvedToken,
            code = code,
            id_cliente = artistIdParam,
            nombre = if (!isNumericId) artistName else null
        )
    } catch (e: Exception) { null }
}
