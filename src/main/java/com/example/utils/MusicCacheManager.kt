package com.example.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import com.example.data.repository.MusicCatalogRepository
import com.example.models.Song
import com.example.ui.OfflineMusicManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Index of where each song's media can be had best: the audio downloaded to the device for offline
 * play (OfflineMusicManager's files) and, for the rest, the catalog's own best stream and original
 * cover as stored in the local catalog (Room) or held in memory (Song.memoryCatalog).
 * [synchronize] rebuilds the index; the lookups only read it, so they are cheap enough for list
 * mapping.
 */
object MusicCacheManager {
    private const val TAG = "MusicCacheManager"

    @Volatile
    private var offlineAudio: Map<String, File> = emptyMap()

    @Volatile
    private var catalogAudio: Map<String, String> = emptyMap()

    @Volatile
    private var catalogCovers: Map<String, String> = emptyMap()

    /**
     * Rescans the offline downloads and reloads the catalog's sources and covers from the local
     * catalog (the in-memory catalog when the local one is empty).
     */
    suspend fun synchronize(context: Context) = withContext(Dispatchers.IO) {
        val offline = OfflineMusicManager.getInstance(context)
        offline.refreshDownloadedSongs()
        offlineAudio = offline.downloadedSongs.value
            .mapNotNull { id -> offline.getOfflineFile(id)?.let { id to it } }
            .toMap()

        val catalog = MusicCatalogRepository.getInstance(context).getLocalSongs()
            .ifEmpty { Song.memoryCatalog.values.toList() }
        catalogAudio = catalog.mapNotNull { song ->
            song.getEffectiveAudioUrl(false)?.let { song.id to it }
        }.toMap()
        catalogCovers = catalog.mapNotNull { song ->
            song.coverUrl?.takeIf { it.isNotBlank() }?.let { song.id to it }
        }.toMap()
        Log.d(TAG, "Synchronized: ${offlineAudio.size} offline, ${catalogAudio.size} catalog sources, ${catalogCovers.size} covers")
    }

    /**
     * The best audio source of a song: its offline file (as a file: URI) when downloaded, else the
     * catalog's best stream, made absolute against [baseUrl] when the catalog holds a relative
     * path. Null when the song is not in the index.
     */
    fun getBestSourceId(songId: String, baseUrl: String): String? {
        offlineAudio[songId]?.takeIf { it.isFile }?.let { return Uri.fromFile(it).toString() }
        val source = catalogAudio[songId] ?: return null
        return if (source.contains("://") || source.startsWith("data:")) {
            source
        } else {
            "${baseUrl.trimEnd('/')}/${source.trimStart('/')}"
        }
    }

    /** The song's original (full-size) cover URL from the catalog, or null when not indexed. */
    fun getOriginalCoverUrl(songId: String): String? = catalogCovers[songId]
}
