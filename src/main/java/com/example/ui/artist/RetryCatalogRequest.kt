/*
 * Repeats the raw catalog request with a new token and its own auth header, turning any exception
 * into null.
 */
package com.example.ui.artist

import com.example.api.ApiClient
import retrofit2.Response

internal suspend fun retryCatalogRequest(
    retryAuthHeader: String?,
    newToken: String,
    code: String,
    artistIdParam: String?,
    isNumericId: Boolean,
    artistName: String?
): Response<okhttp3.ResponseBody>? {
    return try {
        ApiClient.apiService.getCatalogRaw(
            authorization = retryAuthHeader,
            token = newToken,
            code = code,
            artistId = artistIdParam,
            artist = if (!isNumericId) artistName else null
        )
    } catch (e: Exception) { null }
}
