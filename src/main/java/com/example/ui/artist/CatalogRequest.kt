/*
 * Sends one raw catalog request, returning null instead of throwing, so callers treat network
 * failures like a missing response.
 */
package com.example.ui.artist

import com.example.api.ApiClient
import retrofit2.Response

internal suspend fun catalogRequest(
    authHeader: String?,
    resolvedToken: String,
    code: String,
    artistIdParam: String?,
    isNumericId: Boolean,
    artistName: String?
): Response<okhttp3.ResponseBody>? {
    return try {
        ApiClient.apiService.getCatalogRaw(
            authorization = authHeader,
            token = resolvedToken,
            code = code,
            artistId = artistIdParam,
            artist = if (!isNumericId) artistName else null
        )
    } catch (e: Exception) { null }
}
