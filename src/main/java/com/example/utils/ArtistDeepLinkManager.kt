package com.example.utils

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.mutableStateOf

object ArtistDeepLinkManager {
    private const val TAG = "ArtistDeepLinkManager"

    /**
     * Variável global de estado que indica o artista/banda acessado por link profundo (deep link),
     * ou seja, o ID ou nome do artista/banda (com terminação ou não).
     */
    val pendingArtistIdOrName = mutableStateOf<String?>(null)

    /**
     * Verifica se o intent contém um link profundo de Artista válido.
     */
    fun handleIntent(intent: Intent?) {
        val uri = intent?.data ?: return
        val scheme = uri.scheme?.lowercase()
        val host = uri.host?.lowercase()
        val path = uri.path ?: ""

        var artistIdentifier: String? = null

        // 1. Deep Link personalizado: esquema próprio com host artist ou artista
        if (scheme == "upmusic") {
            if (host == "artist" || host == "artista") {
                artistIdentifier = uri.lastPathSegment ?: path.trim(*charArrayOf())
            }
        } 
        // 2. App Link / Universal Link: caminho /artist/ID ou /artista/ID
        else if (scheme == "http" || scheme == "https") {
            if (host == "links.example" || host?.contains("upmusic") == true || host?.contains("") == true) {
                if (path.contains("/artist/")) {
                    artistIdentifier = path.substringAfter("/artist/").substringBefore("?").trim(*charArrayOf())
                } else if (path.contains("/artista/")) {
                    artistIdentifier = path.substringAfter("/artista/").substringBefore("?").trim(*charArrayOf())
                } else if (uri.getQueryParameter("artist_id") != null) {
                    artistIdentifier = uri.getQueryParameter("artist_id")
                } else if (uri.getQueryParameter("artist") != null) {
                    artistIdentifier = uri.getQueryParameter("artist")
                } else if (uri.getQueryParameter("artista") != null) {
                    artistIdentifier = uri.getQueryParameter("artista")
                } else if (uri.getQueryParameter("") != null) {
                    artistIdentifier = uri.getQueryParameter("")
                }
            }
        }

        if (!artistIdentifier.isNullOrBlank()) {
            val trimmed = artistIdentifier.trim()
            val decoded = Uri.decode(trimmed)
            
            Log.d(TAG, "Captured artist deep link target: $decoded")
            pendingArtistIdOrName.value = decoded
        }
    }

    /**
     * Registra o artista de forma direta.
     */
    fun openArtist(artistIdOrName: String) {
        val trimmed = artistIdOrName.trim()
        val decoded = Uri.decode(trimmed)
        
        if (decoded.isNotBlank()) {
            Log.d(TAG, "Opening artist directly: $decoded")
            pendingArtistIdOrName.value = decoded
        }
    }
}
