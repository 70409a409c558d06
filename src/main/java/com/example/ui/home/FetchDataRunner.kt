/*
 * Downloads the song catalog page by page into the local repository and the view model's state,
 * then loads playlists and finishes the sync. The paging loop renews the token once per page on
 * HTTP 401 and tries a second catalog route on other failures. It stops on an empty or short page,
 * an error, or the offset cap. If no songs arrive, a contingency route asking for 50 songs is
 * tried. Playlists come from up to three routes, each tried only while none has produced data.
 * Progress, status, error, songs and loading flags live on the view model, and the finally block
 * settles the loading flags unless the job was cancelled.
 */
package com.example.ui.home

import android.content.Context

import com.example.api.ApiClient
import com.example.api.TokenAuthenticator
import com.example.models.Song
import com.example.utils.AccountBlockManager
import com.example.utils.UsageAnalyticsManager

import java.net.HttpURLConnection

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext

/**
 * Must run inside a coroutine. CancellationException is always rethrown so cancellation
 * propagates. Any other exception is logged, and shown as an error only when the view model has no
 * songs yet.
 */
internal suspend fun CoroutineScope.runFetchData(force: Boolean, vm: HomeViewModel) {
    // Declared outside the try so the finally block can read it. It gathers songs across every
    // page and the contingency route, and being non-empty is one of the two conditions for marking
    // the sync complete.
    val fetchedSongsList = mutableListOf<Song>()
    try {
        android.util.Log.d("SYNC", "Iniciando fetchDataJob no HomeViewModel (force=$force)")
        // Passed to every parseSongData call, for catalog pages, the contingency route and
        // playlist songs alike.
        val fallbackBaseUrl = "${com.example.api.ServerEndpoints.computeBaseUrl()}uploads/"
        val ctxApp = ApiClient.appContext
        val ctx = ApiClient.appContext
        var currentOffset = 0
        // With offsets growing by 5000 and the loop requiring an offset below 100000, at most 20
        // pages are requested (offsets 0 through 95000).
        val pageSize = 5000 
        var hasMoreSongs = true
        
        val dbRepo = ctx?.let { com.example.data.repository.MusicCatalogRepository.getInstance(it) }
        
        val sharedPrefs = ctxApp?.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // The user code falls back to the stored license key when no user code is saved.
        val userCodigo = sharedPrefs?.getString("user_codigo", null)
            ?: sharedPrefs?.getString("user_license_key", null)

        // The token is taken from ApiClient first, then from two preference keys. It is pushed
        // into ApiClient.authToken only when that is still null, so an existing value is never
        // overwritten here.
        var currentToken = ApiClient.getResolvedToken() ?: sharedPrefs?.getString("auth_token", null) ?: sharedPrefs?.getString("token", null)
        if (!currentToken.isNullOrBlank() && ApiClient.authToken == null) {
            ApiClient.authToken = currentToken
        }

        while (hasMoreSongs && currentOffset < 100000) {
            try {
                // Re-resolved on every page so a token renewed while handling an earlier page is
                // used for the next request.
                val resolvedJwt = ApiClient.getResolvedToken() ?: currentToken
                // The Bearer prefix is added only when missing, compared case-insensitively: "abc"
                // becomes "Bearer abc", while "bearer abc" is kept as is.
                val authHeader = resolvedJwt?.let { if (it.startsWith("Bearer ", ignoreCase = true)) it else "Bearer $it" }
                android.util.Log.d("SYNC", "Iniciando request para: /api/catalog.php (limit=$pageSize, offset=$currentOffset, hasAuthHeader=${authHeader != null}, code=${userCodigo?.let { "***" }})")

                var response = ApiClient.apiService.getCatalogRaw(
                    authorization = authHeader,
                    token = resolvedJwt,
                    code = userCodigo,
                    limit = pageSize,
                    offset = currentOffset
                )

                // Renewal is tried once per page. If it yields null or blank, the response stays
                // 401 and the next check ends the whole sync.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    android.util.Log.w("SYNC", "HTTP 401 recebido no catalog.php offset=$currentOffset. Tentando renovação de token...")
                    val renewedToken = ctxApp?.let { TokenAuthenticator.renewToken(it) }
                    if (!renewedToken.isNullOrBlank()) {
                        android.util.Log.d("SYNC", "Token renovado! Retentando catalog.php offset=$currentOffset...")
                        currentToken = renewedToken
                        ApiClient.authToken = renewedToken
                        val retryAuthHeader = if (renewedToken.startsWith("Bearer ", ignoreCase = true)) renewedToken else "Bearer $renewedToken"
                        // Retry with the newly renewed token
                        response = ApiClient.apiService.getCatalogRaw(
                            authorization = retryAuthHeader,
                            token = renewedToken,
                            code = userCodigo,
                            limit = pageSize,
                            offset = currentOffset
                        )
                    }
                }

                // Returns from the whole function, not just the loop. The finally block still
                // runs, and because an error message is now set, it clears the loading flags
                // without marking the sync complete.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    android.util.Log.e("SYNC", "Sessão expirada (HTTP 401 persistente no catalog.php). Interrompendo sincronização.")
                    val sessionMsg = "Sessão expirada, faça login novamente"
                    vm._errorMessage.value = sessionMsg
                    vm._syncStatus.value = sessionMsg
                    if (ctxApp != null) {
                        AccountBlockManager.handleSessionExpired(ctxApp, sessionMsg)
                    }
                    return
                }

                // Any other non-success, including a 401 on the renewed retry is impossible here
                // since that returned above, triggers the route without the php suffix. Its
                // response replaces the first one.
                if (!response.isSuccessful) {
                    android.util.Log.d("SYNC", "Fallback para /api/catalog sem php no offset $currentOffset...")
                    val tokenNow = ApiClient.getResolvedToken() ?: currentToken
                    val authNow = tokenNow?.let { if (it.startsWith("Bearer ", ignoreCase = true)) it else "Bearer $it" }
                    response = ApiClient.apiService.getCatalogNoPhpRaw(
                        authorization = authNow,
                        token = tokenNow,
                        code = userCodigo,
                        limit = pageSize,
                        offset = currentOffset
                    )
                }

                if (response.isSuccessful) {
                    val jsonText = response.body()
                    // A missing body becomes an empty list, which the next check treats as the end
                    // of the catalog.
                    val items = jsonText?.let { vm.parseSongsFromInputStream(it.byteStream()) } ?: emptyList()
                    
                    val parsedSongs = items.map { vm.parseSongData(it, fallbackBaseUrl) }
                    android.util.Log.d("SYNC", "Baixou lote offset=$currentOffset, qtd=${parsedSongs.size}")
                    
                    if (parsedSongs.isEmpty()) {
                        android.util.Log.d("SYNC", "Lote vazio no offset=$currentOffset. Sincronização concluída.")
                        hasMoreSongs = false
                        break
                    }

                    // dbRepo is null when there is no app context, so in that case pages are kept
                    // only in memory and in the view model.
                    dbRepo?.saveSongs(parsedSongs)
                    fetchedSongsList.addAll(parsedSongs)
                    
                    // Micro-atualiza a UI progressivamente
                    vm._songs.value = fetchedSongsList.toList()

                    // The offset advances by the page size requested, not by the number of songs
                    // received.
                    currentOffset += pageSize
                    
                    // Progresso dinâmico de 20% até 90%
                    val progress = (currentOffset.toFloat() / 25000.0f).coerceIn(0f, 1f)
                    // Worked example: after the first page the offset is 5000, so progress is 0.2
                    // and the value is 0.2 + 0.14 = 0.34. From offset 25000 on, progress saturates
                    // at 1, so the value stays at most 0.9.
                    vm._syncProgress.value = (0.20f + (progress * 0.7f)).coerceIn(0.2f, 0.95f)
                    vm._syncStatus.value = "Sincronizando catálogo..."

                    // Se o lote retornado for menor que o limite solicitado, chegamos ao final
                    if (parsedSongs.size < pageSize) {
                        android.util.Log.d("SYNC", "Último lote alcançado (qtd=${parsedSongs.size} < $pageSize). Total final sincronizado: ${fetchedSongsList.size} músicas.")
                        hasMoreSongs = false
                    }
                } else {
                    // Reached when both catalog routes failed with a status other than 401; the
                    // songs gathered so far are kept.
                    android.util.Log.e("SYNC", "Falha na resposta do catalog.php no offset $currentOffset: HTTP ${response.code()}")
                    hasMoreSongs = false
                    break
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown so it is not swallowed. Any other throwable ends paging
                // but keeps the pages already fetched.
                if (e is CancellationException) throw e
                android.util.Log.e("SYNC", "Exceção ao baixar lote no offset $currentOffset: ${e.message}", e)
                hasMoreSongs = false
            }
        }
        
        // The contingency route runs only when paging produced no songs at all.
        if (fetchedSongsList.isEmpty()) {
            android.util.Log.w("SYNC", "catalog.php não retornou músicas, tentando rotas de contingência...")
            try {
                val firebaseResponse = ApiClient.apiService.getGoMusicSongs(limit = 50)
                val firebaseItems = firebaseResponse.body()
                if (firebaseResponse.isSuccessful && !firebaseItems.isNullOrEmpty()) {
                    // Items are normalized with normalizeJsonMap before parsing, as toSong does
                    // for playlist songs.
                    val parsedFallbackSongs = firebaseItems.map { vm.parseSongData(ApiClient.normalizeJsonMap(it), fallbackBaseUrl) }
                    dbRepo?.saveSongs(parsedFallbackSongs)
                    fetchedSongsList.addAll(parsedFallbackSongs)
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // Failures of the contingency route are reported only when there are no songs to show
                android.util.Log.e("SYNC", "Falha na rota de contingência: ${e.message}", e)
                if (vm._songs.value.isEmpty()) {
                    vm._errorMessage.value = "Falha ao conectar com o servidor. Verifique sua conexão e tente novamente."
                    vm._syncStatus.value = "Erro na sincronização"
                }
            }
        }
        
        // Recompute cached state once at end
        if (fetchedSongsList.isNotEmpty()) {
            // distinctBy keeps the first song seen for each id. For example, a song returned on
            // two pages appears once, with the data from the earlier page.
            val finalSongsList = fetchedSongsList.distinctBy { it.id }
            vm._songs.value = finalSongsList
            vm.recomputeCatalogDerivedState(finalSongsList)
        }
        
        vm._syncProgress.value = 0.85f
        vm._syncStatus.value = "Carregando playlists e coleções..."

        // --- Parsers helpers
        fun toSong(item: Map<String, Any?>) = vm.parseSongData(ApiClient.normalizeJsonMap(item), fallbackBaseUrl)
        // The cover is taken from the first non-null of four fields. The id is normalized and
        // becomes an empty string when null. The name falls back to "Playlist".
        fun toPlaylist(item: com.example.api.PlaylistData): com.example.models.Playlist {
            val capa = item.capa ?: item.cover ?: item.coverUrl ?: item.image
            val rawCover = capa?.toString()
            val pid = ApiClient.normalizeJsonValue(item.id)?.toString() ?: ""
            val name = (item.nome ?: item.name ?: item.title)?.toString() ?: "Playlist"
            val songsRaw = item.musicas ?: item.songs ?: emptyList()
            val parsedSongs = songsRaw
                .map { toSong(it) }
                .map { it.copy(coverUrl = Song.resolveCoverUrl(it.coverUrl, it.id, isEconomy = false, title = it.title, artist = it.artist)) }
            // Cover choice: the playlist's own cover resolved through resolveCoverUrl; otherwise
            // the first song's cover if it is not blank; otherwise a generated SVG seeded with the
            // playlist id.
            val finalCover = when {
                !rawCover.isNullOrBlank() ->
                    Song.resolveCoverUrl(rawCover, pid, isEconomy = false, title = name, artist = "Playlist")
                parsedSongs.isNotEmpty() && !parsedSongs.first().coverUrl.isNullOrBlank() ->
                    parsedSongs.first().coverUrl
                else -> Song.generateSvgFallbackCover(name = name, artist = "Playlist", seedId = pid)
            }
            return com.example.models.Playlist(id = pid, name = name, coverUrl = finalCover, songs = parsedSongs)
        }

        // Filled by the first of three routes that succeeds with non-empty data. Failures of each
        // route are logged at debug level and the next route is tried.
        var parsedPlaylists = listOf<com.example.models.Playlist>()

        try {
            val directResponse = ApiClient.apiService.getPlaylistsDirect()
            val directData = directResponse.body()?.data
            if (directResponse.isSuccessful && !directData.isNullOrEmpty()) {
                parsedPlaylists = directData.map { toPlaylist(it) }
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            android.util.Log.d("HomeViewModel", "getPlaylistsDirect skipped: ${e.message}")
        }

        if (parsedPlaylists.isEmpty()) {
            try {
                val pResponse = ApiClient.apiService.getPlaylists()
                val pData = pResponse.body()?.data
                if (pResponse.isSuccessful && !pData.isNullOrEmpty()) {
                    parsedPlaylists = pData.map { toPlaylist(it) }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                android.util.Log.d("HomeViewModel", "getPlaylists fallback skipped: ${e.message}")
            }
        }

        if (parsedPlaylists.isEmpty()) {
            try {
                val phpResponse = ApiClient.apiService.getPlaylistsPhp()
                val phpData = phpResponse.body()?.data
                if (phpResponse.isSuccessful && !phpData.isNullOrEmpty()) {
                    parsedPlaylists = phpData.map { toPlaylist(it) }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                android.util.Log.d("HomeViewModel", "getPlaylistsPhp fallback skipped: ${e.message}")
            }
        }
        
        vm._syncProgress.value = 0.95f
        vm._syncStatus.value = "Finalizando sincronização..."
        
        // Uses vm._songs.value, which is the deduplicated list when songs were fetched, or
        // whatever the view model already held when none were.
        vm.recomputeCatalogDerivedState(allSongs = vm._songs.value, mappedPlaylists = parsedPlaylists)
        if (parsedPlaylists.isNotEmpty()) {
            // Written only when playlists were found, so an empty result does not touch the disk
            // cache through this call.
            vm.savePlaylistsToDiskCache(parsedPlaylists)
        }
        
        // Disparar heartbeat de conexão
        if (ctxApp != null) {
            try {
                // Exceptions from the heartbeat are caught so they cannot reach the outer catch
                // and raise an error banner.
                UsageAnalyticsManager.sendHeartbeat(ctxApp, "online")
            } catch (e: Exception) {
                // Heartbeat failures are ignored
            }
        }
        
        // Reached only when the sync did not return early on a persistent 401 and no exception
        // escaped the steps above.
        vm.fetchNotifications()
    } catch (e: CancellationException) {
        android.util.Log.d("HomeViewModel", "fetchData coroutine was cancelled")
        throw e
    } catch (e: Exception) {
        android.util.Log.e("HomeViewModel", "Error in fetchData", e)
        
        // Só mostra o banner de erro persistente se a lista de músicas estiver realmente vazia.
        if (vm._songs.value.isEmpty()) {
            vm._errorMessage.value = "Falha ao conectar com o servidor. Verifique sua conexão e tente novamente."
            vm._syncStatus.value = "Erro na sincronização"
        }
    } finally {
        // When the job is cancelled, the flags are left as they are. Otherwise the loading flags
        // are always cleared on one of the two branches.
        if (currentCoroutineContext()[Job]?.isCancelled != true) {
            // Success needs both no error message and at least one fetched song. It then sets
            // progress to 1, the ready status, the first-sync flag, and two timestamps holding the
            // same value.
            if (vm._errorMessage.value == null && fetchedSongsList.isNotEmpty()) {
                vm._syncProgress.value = 1.0f
                vm._syncStatus.value = "Tudo pronto!"
                vm._isLoading.value = false
                vm._isInitialSyncing.value = false
                val appContext = ApiClient.appContext
                val currentTime = System.currentTimeMillis()
                appContext?.let { appCtx ->
                    appCtx.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)?.edit()
                        ?.putBoolean("first_sync_completed", true)
                        ?.putLong("ultima_sincronizacao", currentTime)
                        ?.putLong("last_catalog_sync_timestamp", currentTime)
                        ?.apply()
                }
            } else {
                // On failure, or when no songs were fetched, only the loading flags are cleared.
                // Progress and status keep their last values.
                vm._isLoading.value = false
                vm._isInitialSyncing.value = false
            }
        }
    }
}
