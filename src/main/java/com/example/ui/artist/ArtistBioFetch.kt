/*
 * Fetches an artist bio from a primary endpoint and, if that gives nothing usable, from an
 * alternate one; exceptions are swallowed rather than thrown.
 */
package com.example.ui.artist

import androidx.compose.runtime.MutableState
import com.example.api.ApiClient
import com.example.api.ArtistBioResponse
import retrofit2.Response

internal suspend fun fetchArtistBio(
    isNumericId: Boolean,
    artistName: String?,
    artistIdParam: String?,
    resolvedArtistName: MutableState<String>
): Response<ArtistBioResponse>? {
    // A numeric id searches by the resolved name, where a blank name becomes an empty string;
    // otherwise the raw artistName is used, and null is later sent as "" by orEmpty.
    val queryArtist = if (!isNumericId) artistName else resolvedArtistName.value.ifBlank { "" }

    val resp = try {
        ApiClient.apiService.getArtistBio(artista = queryArtist.orEmpty(), id = artistIdParam)
    } catch (e: Exception) { null }

    if (resp?.isSuccessful == true) {
        val body = resp.body()
        // The first response counts as usable only if biografia or bio is non-blank, or artist_obj
        // is non-empty.
        if (!body?.biografia.isNullOrBlank() || !body?.bio.isNullOrBlank() || !body?.artist_obj.isNullOrEmpty()) {
            return resp
        }
    }

    // Fall back to the alternate bio endpoint when the first one gave nothing usable
    return try {
        val fb = ApiClient.apiService.getArtistasBio(artista = queryArtist.orEmpty(), id = artistIdParam)
        // The alternate response wins only when it succeeds with a non-null body; otherwise the
        // first response is returned, which may be null or unusable.
        if (fb.isSuccessful && fb.body() != null) fb else resp
    } catch (e: Exception) { resp }
}
