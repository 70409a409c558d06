/*
 * Reads a catalog response body as text, giving null on failure.
 */
package com.example.ui.artist

import retrofit2.Response

internal fun readBodyString(catalogResp: Response<okhttp3.ResponseBody>?): String? = try {
    catalogResp?.body()?.string()
} catch (e: Exception) { null }
