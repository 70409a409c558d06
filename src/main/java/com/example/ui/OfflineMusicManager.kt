/*
 * Keeps a private on-device cache of songs as "<id>.mp3" files in one directory, with user
 * settings stored in SharedPreferences and mirrored in StateFlows. downloadSong picks a quality
 * from the saved label and tries each candidate URL in turn. It streams each attempt into
 * "<id>.tmp" and renames that to .mp3 only after a size check, publishing progress in
 * downloadProgressMap. pruneLruIfNeeded deletes the least recently modified .mp3 files until the
 * total fits the limit, and refreshDownloadedSongs rescans the directory to rebuild
 * downloadedSongs. The directory is the real index; the flows are views rebuilt from it.
 */
package com.example.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import com.example.models.AudioQuality
import com.example.models.Song
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class OfflineMusicManager(private val context: Context) {

    /**
     * Every download attempt uses this one client; redirects are followed even across http and
     * https, and a candidate that stalls past the 15 s connect or 30 s read timeout throws, so the
     * loop moves on to the next URL.
     */
    private val client = OkHttpClient.Builder()
        .followRedirects(true)
        .followSslRedirects(true)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * File names are the only record of what is cached: "<songId>.mp3" when finished,
     * "<songId>.tmp" while downloading.
     */
    private val offlineDir = File(context.filesDir, "encrypted_offline_music")
    private val sharedPref = context.getSharedPreferences("offline_manager_prefs", Context.MODE_PRIVATE)

    /**
     * Only refreshDownloadedSongs and clearAllDownloads write this set, so it can lag behind the
     * disk until one of them runs.
     */
    private val _downloadedSongs = MutableStateFlow<Set<String>>(emptySet())
    val downloadedSongs: StateFlow<Set<String>> = _downloadedSongs

    private val _isOfflineModeEnabled = MutableStateFlow(sharedPref.getBoolean("offline_mode_enabled", false))
    val isOfflineModeEnabled: StateFlow<Boolean> = _isOfflineModeEnabled

    /**
     * Holds song id to a fraction between 0.05 and 0.99 while downloadSong runs;
     * refreshDownloadedSongs reads its keys to spare those songs' .tmp files.
     */
    private val _downloadProgressMap = MutableStateFlow<Map<String, Float>>(emptyMap())
    val downloadProgressMap: StateFlow<Map<String, Float>> = _downloadProgressMap

    private val _autoDownloadFavorites = MutableStateFlow(sharedPref.getBoolean("auto_download_favs", true))
    val autoDownloadFavorites: StateFlow<Boolean> = _autoDownloadFavorites

    private val _downloadWifiOnly = MutableStateFlow(sharedPref.getBoolean("download_wifi_only", true))
    val downloadWifiOnly: StateFlow<Boolean> = _downloadWifiOnly

    /**
     * Free-text label; downloadSong maps it to AudioQuality by substring, so the stored text
     * decides the quality.
     */
    private val _downloadQuality = MutableStateFlow(sharedPref.getString("download_quality", "Alta (320 kbps)") ?: "Alta (320 kbps)")
    val downloadQuality: StateFlow<String> = _downloadQuality

    private val _maxCacheLimitMb = MutableStateFlow(sharedPref.getInt("max_cache_limit_mb", 1024))
    val maxCacheLimitMb: StateFlow<Int> = _maxCacheLimitMb

    /**
     * The directory must exist before the scans; refresh fills downloadedSongs first, and prune
     * rescans only if it had to delete.
     */
    init {
        if (!offlineDir.exists()) {
            offlineDir.mkdirs()
        }
        refreshDownloadedSongs()
        pruneLruIfNeeded()
    }

    /**
     * Ethernet counts as Wi-Fi here; a missing service, network or capabilities, or any exception,
     * gives false, which blocks downloads when the Wi-Fi-only setting is on.
     */
    fun isWifiConnected(): Boolean {
        return try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || 
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * No range check: the prune runs at once on the caller's thread, and a limit of 0 makes it
     * delete every non-empty .mp3.
     */
    fun setMaxCacheLimitMb(limitMb: Int) {
        _maxCacheLimitMb.value = limitMb
        sharedPref.edit().putInt("max_cache_limit_mb", limitMb).apply()
        pruneLruIfNeeded()
    }

    /**
     * Eviction sorts by lastModified, so touching a song moves it to the back of the deletion
     * order; a missing file is ignored.
     */
    fun touchSongAccess(songId: String) {
        val file = File(offlineDir, "$songId.mp3")
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis())
        }
    }

    /**
     * Like the setters below, the flow changes at once and apply() saves the value in the
     * background.
     */
    fun setOfflineMode(enabled: Boolean) {
        _isOfflineModeEnabled.value = enabled
        sharedPref.edit().putBoolean("offline_mode_enabled", enabled).apply()
    }

    fun setAutoDownloadFavorites(enabled: Boolean) {
        _autoDownloadFavorites.value = enabled
        sharedPref.edit().putBoolean("auto_download_favs", enabled).apply()
    }

    fun setDownloadWifiOnly(enabled: Boolean) {
        _downloadWifiOnly.value = enabled
        sharedPref.edit().putBoolean("download_wifi_only", enabled).apply()
    }

    fun setDownloadQuality(quality: String) {
        _downloadQuality.value = quality
        sharedPref.edit().putString("download_quality", quality).apply()
    }

    fun refreshDownloadedSongs() {
        try {
            // Leftover .tmp files from interrupted downloads are removed before listing; files of
            // downloads still in progress are kept.
            val inProgress = _downloadProgressMap.value.keys
            offlineDir.listFiles()?.filter { it.extension == "tmp" && it.nameWithoutExtension !in inProgress }?.forEach { it.delete() }
        } catch (e: Exception) {
            Log.w("OfflineMusicManager", "Erro ao limpar temporários", e)
        }

        // Files of 1024 bytes or less are not reported as downloaded, the same threshold
        // getOfflineFile uses.
        val files = offlineDir.listFiles()?.filter { it.isFile && it.extension == "mp3" && it.length() > 1024L }?.map { it.nameWithoutExtension } ?: emptyList()
        _downloadedSongs.value = files.toSet()
    }

    fun isDownloaded(songId: String): Boolean {
        return _downloadedSongs.value.contains(songId)
    }

    /**
     * Checks the disk directly rather than downloadedSongs, so it can return a file before the
     * next rescan.
     */
    fun getOfflineFile(songId: String): File? {
        val file = File(offlineDir, "$songId.mp3")
        return if (file.exists() && file.isFile && file.length() > 1024L) file else null
    }

    fun getStorageUsedBytes(): Long {
        // Counts every .mp3, even ones of 1024 bytes or less that downloadedSongs leaves out; .tmp
        // files are not counted, and an unreadable directory gives 0.
        return offlineDir.listFiles()?.filter { it.isFile && it.extension == "mp3" }?.sumOf { it.length() } ?: 0L
    }

    fun getStorageUsedMb(): Float {
        val bytes = getStorageUsedBytes()
        return bytes / (1024f * 1024f)
    }

    fun getStorageUsedFormatted(): String {
        val bytes = getStorageUsedBytes()
        val mb = bytes / (1024f * 1024f)
        // Example: 1,610,612,736 bytes is 1536 MB, shown as "1.50 GB"; 524,288,000 bytes is "500.0
        // MB". The default locale may print a comma.
        return if (mb >= 1024f) {
            val gb = mb / 1024f
            String.format("%.2f GB", gb)
        } else {
            String.format("%.1f MB", mb)
        }
    }

    suspend fun downloadSong(song: Song, ignoreWifiCheck: Boolean = false): Boolean {
        // ignoreWifiCheck bypasses the Wi-Fi-only setting; this early return adds no progress
        // entry.
        if (_downloadWifiOnly.value && !ignoreWifiCheck && !isWifiConnected()) {
            Log.w("OfflineMusicManager", "Download ignorado para ${song.title}: apenas via Wi-Fi está ativado e aparelho não está no Wi-Fi.")
            return false
        }

        // "Alta (320 kbps)" contains neither "64" nor "128"/"160", so it maps to HIGH; a label
        // with "128" maps to MEDIUM. "64" is tested first.
        val targetQuality = when {
            _downloadQuality.value.contains("64") -> AudioQuality.LOW
            _downloadQuality.value.contains("128") || _downloadQuality.value.contains("160") -> AudioQuality.MEDIUM
            else -> AudioQuality.HIGH
        }

        // stream.php serves only with the session's token and code, as for the player.
        val urlCandidates = song.getAudioUrlCandidates(false, targetQuality).map { PlayerViewModel.appendAuthToStreamUrl(context, it) }
        // An empty list returns before switching threads, so no progress entry appears.
        if (urlCandidates.isEmpty()) {
            Log.w("OfflineMusicManager", "Nenhuma URL válida encontrada para download da faixa ${song.title} (${song.id})")
            return false
        }

        return withContext(Dispatchers.IO) {
            var success = false
            // 0.05 shows at once that the download has started, and it is also the floor used by
            // coerceIn below.
            _downloadProgressMap.update { it + (song.id to 0.05f) }

            val tempFile = File(offlineDir, "${song.id}.tmp")
            val targetFile = File(offlineDir, "${song.id}.mp3")

            // Candidates are tried in order and each attempt overwrites the same .tmp file; the
            // first successful rename ends the loop.
            for (urlLink in urlCandidates) {
                if (success) break
                try {
                    val request = Request.Builder()
                        .url(urlLink)
                        .header("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
                        .build()

                    client.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            Log.w("OfflineMusicManager", "Tentativa de download retornou HTTP ${response.code} para $urlLink")
                            // Leaves only the use block; the finally still deletes the .tmp and
                            // the loop tries the next URL.
                            return@use
                        }
                        val body = response.body ?: return@use

                        val totalLength = body.contentLength()
                        var totalBytesRead: Long = 0
                        body.byteStream().use { inputStream ->
                            FileOutputStream(tempFile).use { outputStream ->
                                val buffer = ByteArray(8192)
                                var bytesRead: Int

                                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                    outputStream.write(buffer, 0, bytesRead)
                                    totalBytesRead += bytesRead

                                    if (totalLength > 0) {
                                        // Example: 3,000,000 of 6,000,000 bytes gives 0.5; the
                                        // first 8192 bytes give 0.0014, raised to 0.05. The 0.99
                                        // cap means 1.0 never shows before the rename. An unknown
                                        // length (-1) leaves progress at 0.05.
                                        val progress = (totalBytesRead.toFloat() / totalLength.toFloat()).coerceIn(0.05f, 0.99f)
                                        _downloadProgressMap.update { it + (song.id to progress) }
                                    }
                                }
                                outputStream.flush()
                            }
                        }

                        // When the server gave a length, exactly that many bytes must have
                        // arrived; an unknown length skips that check and keeps only the 1024-byte
                        // minimum.
                        if (tempFile.exists() && tempFile.length() > 1024L && (totalLength <= 0 || totalBytesRead == totalLength)) {
                            // Renomear arquivo .tmp para o arquivo final
                            if (targetFile.exists()) targetFile.delete()
                            // The old copy is already gone, so if the rename fails, success stays
                            // false, the finally deletes the .tmp and the song is left with no
                            // file.
                            if (tempFile.renameTo(targetFile)) {
                                // The new file becomes the most recently used, so pruning deletes
                                // it last.
                                targetFile.setLastModified(System.currentTimeMillis())
                                success = true
                                Log.i("OfflineMusicManager", "Download seguro concluído com sucesso: ${song.title} (${targetFile.length()} bytes)")
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.w("OfflineMusicManager", "Falha de conexão na URL $urlLink para ${song.title}: ${e.message}")
                } finally {
                    // Runs after every attempt: after a rename the .tmp is gone, and after a
                    // failure the partial file is removed so the next candidate starts clean.
                    if (tempFile.exists()) tempFile.delete()
                }
            }

            // The progress entry is cleared either way. Only a success triggers the rescan and
            // prune, which can still evict the new song if it alone exceeds the limit.
            _downloadProgressMap.update { it - song.id }
            if (success) {
                refreshDownloadedSongs()
                pruneLruIfNeeded()
            }
            success
        }
    }

    /**
     * Wi-Fi is checked once for the whole batch, and each song then gets ignoreWifiCheck = true,
     * so losing Wi-Fi partway does not stop the rest. Songs download one after another, cached ids
     * are skipped, and failures are not reported.
     */
    suspend fun downloadBatch(songs: List<Song>, ignoreWifiCheck: Boolean = false) {
        if (_downloadWifiOnly.value && !ignoreWifiCheck && !isWifiConnected()) {
            Log.w("OfflineMusicManager", "downloadBatch ignorado: restrição de Wi-Fi ativada.")
            return
        }
        for (song in songs) {
            if (!isDownloaded(song.id)) {
                downloadSong(song, ignoreWifiCheck = true)
            }
        }
    }

    /**
     * Removes both the finished and the partial file for the id on the IO dispatcher, then
     * rescans.
     */
    suspend fun removeSong(songId: String) {
        withContext(Dispatchers.IO) {
            val file = File(offlineDir, "$songId.mp3")
            if (file.exists()) {
                file.delete()
            }
            val tmp = File(offlineDir, "$songId.tmp")
            if (tmp.exists()) tmp.delete()
            refreshDownloadedSongs()
        }
    }

    /**
     * Deletes every entry in the directory, not only .mp3 files, and resets both flows directly
     * without a rescan; it runs on the caller's thread.
     */
    fun clearAllDownloads() {
        try {
            offlineDir.listFiles()?.forEach { it.delete() }
            _downloadedSongs.value = emptySet()
            _downloadProgressMap.value = emptyMap()
            Log.d("OfflineMusicManager", "Todos os downloads de músicas offline foram limpos com sucesso")
        } catch (e: Exception) {
            Log.e("OfflineMusicManager", "Erro ao limpar todos os downloads", e)
        }
    }

    fun pruneLruIfNeeded() {
        val files = offlineDir.listFiles()?.filter { it.isFile && it.extension == "mp3" } ?: return
        // Example: files of 400, 300 and 500 MB, oldest first, with a 1024 MB limit total 1200 MB;
        // deleting the 400 MB file leaves 800 MB, so the loop stops.
        var currentSizeMb = files.sumOf { it.length() } / (1024f * 1024f)
        val limit = _maxCacheLimitMb.value

        if (currentSizeMb > limit) {
            // Ordenar para que os arquivos mais antigos/tocados há mais tempo sejam os primeiros a serem apagados
            val sortedFiles = files.sortedBy { it.lastModified() }
            for (file in sortedFiles) {
                if (currentSizeMb <= limit) break
                val fileSizeMb = file.length() / (1024f * 1024f)
                // A file that fails to delete is not subtracted, and the loop moves on to the next
                // oldest.
                if (file.delete()) {
                    currentSizeMb -= fileSizeMb
                    Log.d("OfflineMusicManager", "Evicção LRU: removido ${file.name} para respeitar limite de cachê ($limit MB)")
                }
            }
            refreshDownloadedSongs()
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: OfflineMusicManager? = null

        /**
         * The singleton keeps the application context rather than the caller's, so it does not
         * hold onto an Activity. The second null check inside the lock stops two threads from each
         * creating an instance.
         */
        fun getInstance(context: Context): OfflineMusicManager {
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: OfflineMusicManager(context.applicationContext)
                INSTANCE = instance
                instance
            }
        }
    }
}
