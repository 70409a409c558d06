package com.example.ui.home

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.api.ApiClient
import com.example.api.CatalogSongItem
import com.example.data.repository.MusicCatalogRepository
import com.example.models.Playlist
import com.example.models.RadioStation
import com.example.models.Song
import com.example.utils.MusicCacheManager
import com.example.utils.SmartPlaylistGenerator
import com.example.utils.UsageAnalyticsManager
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PushbackInputStream
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class HomeViewModel : ViewModel() {

    /**
     * The running fetchData coroutine. fetchData checks isActive on it to drop a second plain
     * call, and cancels it when force is set. Child launches made inside it (disk saves, artist
     * grouping) are cancelled along with it.
     */
    private var fetchDataJob: Job? = null
    /**
     * Lets recomputeCatalogDerivedState cancel its previous launch before it starts a new one.
     */
    private var recomputeJob: Job? = null
    private var serverDiscoveredTotal: Int? = null

    /**
     * The full catalog that the filter, search and grouping flows read. It is internal rather than
     * private, so code elsewhere in the module can write it. observeLocalDatabase writes it for
     * each non-empty repository emission, and fetchData writes it after a network refresh.
     */
    internal val _songs = MutableStateFlow<List<Song>>(emptyList())
    val songs: StateFlow<List<Song>> = _songs.asStateFlow()

    /**
     * Set by fetchData with "Tudo" first and then the server's genres, so a failed genre call
     * still leaves the single entry "Tudo".
     */
    internal val _genres = MutableStateFlow<List<String>>(emptyList())
    val genres: StateFlow<List<String>> = _genres.asStateFlow()

    /**
     * null means no genre tab is selected; selectGenre maps "Tudo" and a repeated tap to null. It
     * feeds filteredSongs and displayedPlaylists.
     */
    private val _selectedGenre = MutableStateFlow<String?>(null)
    val selectedGenre: StateFlow<String?> = _selectedGenre.asStateFlow()

    /**
     * Restored from playlists_cache.json by loadCachedCatalog. It is also the default
     * mappedPlaylists for recomputeCatalogDerivedState, and the set fetchData reuses when neither
     * remote source returns a playlist.
     */
    internal val _playlists = MutableStateFlow<List<Playlist>>(emptyList())
    val playlists: StateFlow<List<Playlist>> = _playlists.asStateFlow()

    /**
     * Written twice per fetchData rebuild: first the merged list on Main, then the non-custom
     * subset (or a single generated playlist) from the Default grouping job.
     */
    internal val _catalogPlaylists = MutableStateFlow<List<Playlist>>(emptyList())
    val catalogPlaylists: StateFlow<List<Playlist>> = _catalogPlaylists.asStateFlow()

    /**
     * Pairs of artist name and that artist's songs, at most 20, largest group first, built at the
     * end of fetchData.
     */
    internal val _catalogArtists = MutableStateFlow<List<Pair<String, List<Song>>>>(emptyList())
    val catalogArtists: StateFlow<List<Pair<String, List<Song>>>> = _catalogArtists.asStateFlow()

    internal val _catalogPodcasts = MutableStateFlow<List<Song>>(emptyList())
    val catalogPodcasts: StateFlow<List<Song>> = _catalogPodcasts.asStateFlow()

    /**
     * Set directly from the fetchData IO coroutine rather than on Main. A failed or empty radio
     * response publishes an empty list.
     */
    internal val _catalogRadios = MutableStateFlow<List<RadioStation>>(emptyList())
    val catalogRadios: StateFlow<List<RadioStation>> = _catalogRadios.asStateFlow()

    /**
     * Starts true, so the screen stays in its loading state until the playlists cache, a non-empty
     * repository emission or fetchData turns it off.
     */
    internal val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Raised while the first_sync_completed preference is false. It is cleared once fetchData
     * finishes or the repository delivers songs.
     */
    internal val _isInitialSyncing = MutableStateFlow(false)
    val isInitialSyncing: StateFlow<Boolean> = _isInitialSyncing.asStateFlow()

    /**
     * fetchData steps this through 0.05, 0.15, 0.35, 0.60, 0.85 and 1.0, writing the middle steps
     * from its IO coroutine.
     */
    internal val _syncProgress = MutableStateFlow(0f) // 0.0 to 1.0
    val syncProgress: StateFlow<Float> = _syncProgress.asStateFlow()

    internal val _syncStatus = MutableStateFlow("Iniciando sincronização...")
    val syncStatus: StateFlow<String> = _syncStatus.asStateFlow()

    /**
     * Cleared when fetchData starts. Only the failure branches of fetchData set it to a
     * user-facing message.
     */
    internal val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Kept newest first and unique by id by addOrUpdateNotifications.
     */
    private val _notifications = MutableStateFlow<List<AppNotification>>(emptyList())
    val notifications: StateFlow<List<AppNotification>> = _notifications.asStateFlow()

    /**
     * Recounted from _notifications after each merge or single read, so it equals the number of
     * entries with isRead false. markAllNotificationsAsRead sets it to 0 directly.
     */
    private val _unreadNotificationCount = MutableStateFlow(0)
    val unreadNotificationCount: StateFlow<Int> = _unreadNotificationCount.asStateFlow()

    // The popup notice (isPopup) waiting to be shown: set once, when it first arrives unread
    private val _popupNotification = MutableStateFlow<AppNotification?>(null)
    val popupNotification: StateFlow<AppNotification?> = _popupNotification.asStateFlow()

    /**
     * Marks the pending popup as read before clearing it, so it also leaves the unread count. A
     * later merge with the same id cannot raise it again, because only ids not yet in the list can
     * become the popup.
     */
    fun dismissPopupNotification() {
        _popupNotification.value?.let { markNotificationAsRead(it.id) }
        _popupNotification.value = null
    }

    // --- SEARCH AND FILTER STATES ---
    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()

    /**
     * The raw text. searchResultsFlow reads it debounced by 200 ms, while searchArtistsFlow reads
     * it without debounce.
     */
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    // Advanced Music Filters
    private val _filterGenre = MutableStateFlow<String?>(null)
    val filterGenre: StateFlow<String?> = _filterGenre.asStateFlow()

    private val _filterDuration = MutableStateFlow("TODAS") // "TODAS", "CURTAS", "MEDIAS", "LONGAS"
    val filterDuration: StateFlow<String> = _filterDuration.asStateFlow()

    private val _filterField = MutableStateFlow("TODOS") // "TODOS", "MUSICAS", "ARTISTAS", "ALBUNS", "GENEROS"
    val filterField: StateFlow<String> = _filterField.asStateFlow()

    private val _filterSort = MutableStateFlow("RELEVANCIA") // "RELEVANCIA", "TITULO_AZ", "ARTISTA_AZ"
    val filterSort: StateFlow<String> = _filterSort.asStateFlow()

    private val _onlyOffline = MutableStateFlow(false)
    val onlyOffline: StateFlow<Boolean> = _onlyOffline.asStateFlow()

    /**
     * Ids of songs available offline. This set is the only input for the offline restriction in
     * filteredSongs and searchResultsFlow.
     */
    private val _downloadedSongIds = MutableStateFlow<Set<String>>(emptySet())
    val downloadedSongIds: StateFlow<Set<String>> = _downloadedSongIds.asStateFlow()

    /**
     * Replaces the whole set. An empty set makes every offline-only view empty.
     */
    fun updateDownloadedSongIds(ids: Set<String>) {
        _downloadedSongIds.value = ids
    }

    /**
     * Each setter writes one filter flow, which re-runs searchResultsFlow. Values are not checked:
     * an unknown duration or sort string behaves like its default, and an unknown field searches
     * all fields, yet each still counts as an active filter.
     */
    fun setFilterGenre(genre: String?) { _filterGenre.value = genre }
    fun setFilterDuration(duration: String) { _filterDuration.value = duration }
    fun setFilterField(field: String) { _filterField.value = field }
    fun setFilterSort(sort: String) { _filterSort.value = sort }
    fun setOnlyOffline(offline: Boolean) { _onlyOffline.value = offline }

    /**
     * Restores the same defaults that hasActiveAdvancedFilters and SearchFilters.isActive compare
     * against, so all three must change together.
     */
    fun clearAdvancedFilters() {
        _filterGenre.value = null
        _filterDuration.value = "TODAS"
        _filterField.value = "TODOS"
        _filterSort.value = "RELEVANCIA"
        _onlyOffline.value = false
    }

    /**
     * Reads the current values once, as a snapshot; it does not emit when a filter changes. The
     * test is the same as SearchFilters.isActive.
     */
    fun hasActiveAdvancedFilters(): Boolean {
        return _filterGenre.value != null ||
               _filterDuration.value != "TODAS" ||
               _filterField.value != "TODOS" ||
               _filterSort.value != "RELEVANCIA" ||
               _onlyOffline.value
    }

    // Songs filtered by genre (or category tab) and offline availability
    val filteredSongs: StateFlow<List<Song>> = combine(
        _songs,
        _selectedGenre,
        _onlyOffline,
        _downloadedSongIds
    ) { all, genre, offlineOnly, downloadedIds ->
        filterSongs(all, genre, offlineOnly, downloadedIds)
    }.flowOn(Dispatchers.Default).stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    // Real-time playlist update derived from genre updates
    val displayedPlaylists: StateFlow<List<Playlist>> = combine(
        _playlists,
        _selectedGenre
    ) { all, genre ->
        displayedPlaylists(all, genre)
    }.flowOn(Dispatchers.Default).stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    /** The advanced filters as one input of the search, so a change to any of them refreshes it. */
    private data class SearchFilters(val genre: String?, val duration: String, val field: String, val sort: String, val offline: Boolean) {
        // True when any filter differs from its default. With a blank query and no active filter,
        // the search skips matching and sorting entirely.
        val isActive get() = genre != null || duration != "TODAS" || field != "TODOS" || sort != "RELEVANCIA" || offline
    }

    // Searched Songs (advanced universal search)
    @OptIn(FlowPreview::class)
    val searchResultsFlow: StateFlow<List<Song>> = combine(
        _songs,
        _searchQuery.debounce(200),
        combine(_filterGenre, _filterDuration, _filterField, _filterSort, _onlyOffline, ::SearchFilters),
        _downloadedSongIds
    ) { all, query, filters, downloadedIds ->
        val (fGenre, fDuration, fField, fSort, offlineOnly) = filters

        val cleanQuery = query.trim()
        val offlineFiltered = if (offlineOnly) {
            all.filter { it.id in downloadedIds }
        } else {
            all
        }
        // Reaching this return means offlineOnly is false, because offline counts as an active
        // filter, so the whole catalog comes back unsorted.
        if (cleanQuery.isBlank() && !filters.isActive) {
            return@combine offlineFiltered
        }

        // Lowercased once, outside the per-song loop.
        val queryLower = cleanQuery.lowercase()
        val filtered = offlineFiltered.filter { song ->
            // 1. Text matching based on search query and chosen search field
            val matchesQuery = if (cleanQuery.isBlank()) {
                true
            } else {
                // The field name is uppercased and accepts accented and singular forms, so "Álbum"
                // and "ALBUNS" both search albums. Any other value searches all four fields. A
                // null album or genre never matches.
                when (fField.uppercase()) {
                    "MUSICAS", "MÚSICAS", "MUSICA", "MÚSICA", "TITULO" -> {
                        song.title.lowercase().contains(queryLower)
                    }
                    "ARTISTAS", "ARTISTA" -> {
                        song.artist.lowercase().contains(queryLower)
                    }
                    "ALBUNS", "ÁLBUNS", "ALBUM", "ÁLBUM" -> {
                        song.album?.lowercase()?.contains(queryLower) == true
                    }
                    "GENEROS", "GÊNEROS", "GENERO", "GÊNERO" -> {
                        song.genre?.lowercase()?.contains(queryLower) == true
                    }
                    else -> { // TODOS
                        song.title.lowercase().contains(queryLower) ||
                        song.artist.lowercase().contains(queryLower) ||
                        song.album?.lowercase()?.contains(queryLower) == true ||
                        song.genre?.lowercase()?.contains(queryLower) == true
                    }
                }
            }

            // 2. Genre Filter
            val matchesGenre = if (fGenre != null) {
                // A genre string may list several genres separated by commas: "Rock, Pop" matches
                // the filter "pop" after trimming and a case-insensitive comparison. A song with
                // no genre is excluded whenever a genre filter is set.
                song.genre?.split(",")?.any { it.trim().equals(fGenre, ignoreCase = true) } == true
            } else true

            // 3. Duration Filter
            val dur = song.durationSeconds ?: 210
            // Songs without a duration count as 210 seconds and so fall in MEDIAS. At the bounds,
            // 179 is CURTAS, 180 and 300 are MEDIAS, and 301 is LONGAS.
            val matchesDuration = when (fDuration) {
                "CURTAS" -> dur < 180
                "MEDIAS" -> dur in 180..300
                "LONGAS" -> dur > 300
                else -> true
            }

            // A song is kept only when the text, genre and duration tests all pass.
            matchesQuery && matchesGenre && matchesDuration
        }

        // 4. Sorting
        when (fSort) {
            "TITULO_AZ" -> filtered.sortedBy { it.title }
            "ARTISTA_AZ" -> filtered.sortedBy { it.artist }
            else -> filtered
        }
    }.flowOn(Dispatchers.Default).stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    // Searched Artists list
    val searchArtistsFlow: StateFlow<List<Triple<String, Int, String>>> = combine(
        searchResultsFlow, _searchQuery, _filterField
    ) { results, query, fField ->
        searchArtistsFlow(results, query, fField)
            .map { (name, count, cover) -> Triple(name, count, cover ?: com.example.models.DEFAULT_COVER_URL) }
    }.flowOn(Dispatchers.Default).stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    // Searched Albums list
    val searchAlbumsFlow: StateFlow<List<Triple<String, String, List<Song>>>> = combine(
        searchResultsFlow, _filterField
    ) { results, fField ->
        searchAlbumsFlow(results, fField)
    }.flowOn(Dispatchers.Default).stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    // Active Playlist being viewed (Smart playlists or Admin playlists)
    private val _activePlaylist = MutableStateFlow<Playlist?>(null)
    /**
     * Set by selectPlaylist and cleared by resetHome. It keeps the object it was given, so a later
     * refresh of _playlists does not change it.
     */
    val activePlaylist: StateFlow<Playlist?> = _activePlaylist.asStateFlow()

    /**
     * Per-song extras keyed by song id (drive id, lyrics, bios, release year), read by
     * parseSongData. parseCatalogSettingsAndSongsFromStream replaces the whole map, but only when
     * a parse yields at least one entry, so an empty parse keeps the previous map.
     */
    private var catalogSongMap: Map<String, CatalogSongItem> = emptyMap()

    companion object {
        // 24 × 60 × 60 × 1000 = 86,400,000 ms. fetchData skips the network when the last sync is
        // younger than this.
        const val CATALOG_CACHE_TTL_MS = 24L * 60 * 60 * 1000L
    }

    init {
        // Startup order: set the first-sync flags from preferences, resync the media cache (only
        // after a completed first sync), restore the cached catalog and playlists, subscribe to
        // the repository, then load notifications. None of these starts the catalog download;
        // fetchData has to be called for that.
        val context = ApiClient.appContext
        val prefs = context?.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // A missing context and a missing preference both read as false, so in either case the app
        // treats itself as never synced.
        val isFirstSyncComplete = prefs?.getBoolean("first_sync_completed", false) ?: false

        // This only raises the flags. On a synced start, _isLoading keeps its initial true until a
        // data source clears it.
        if (!isFirstSyncComplete) {
            _isInitialSyncing.value = true
            _isLoading.value = true
        }

        // Synchronize the media cache in the background
        if (context != null && isFirstSyncComplete) {
            // Runs only after a completed first sync. Errors are logged and ignored, so startup
            // continues.
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    MusicCacheManager.synchronize(context)
                } catch (e: Throwable) {
                    Log.d("HomeViewModel", "Error syncing cache manager: ${e.message}")
                }
            }
        }

        // Load cached local playlists and catalog manifest asynchronously
        loadCachedCatalog()

        // Bind to real-time Room songsFlow updates
        observeLocalDatabase()

        // Fetch persistent app notifications history
        fetchNotifications()

        // Register notifications callback for cached popups/alerts
        UsageAnalyticsManager.onNotificationsReceived = { incomingNotifs ->
            viewModelScope.launch {
                // viewModelScope runs the merge on the main dispatcher, and empty batches are
                // dropped. The callback slot holds one function, so the last assignment wins, and
                // onCleared empties it.
                if (incomingNotifs.isNotEmpty()) {
                    addIncomingNotifications(incomingNotifs, this@HomeViewModel)
                }
            }
        }

        catalogSongMap = emptyMap()
    }

    /**
     * null or "Tudo" in any case clears the tab. Otherwise, tapping the genre already selected
     * clears it: with "Rock" selected, selectGenre("rock") gives null, while selectGenre("Pop")
     * gives "Pop".
     */
    fun selectGenre(genre: String?) {
        if (genre == null || genre.equals("Tudo", ignoreCase = true)) {
            _selectedGenre.value = null
        } else {
            // Toggle genre: tap again to deselect
            _selectedGenre.value = if (_selectedGenre.value.equals(genre, ignoreCase = true)) {
                null
            } else {
                genre
            }
        }
    }

    /**
     * Marks every entry read and zeroes the count without recounting. A pending popup stays in
     * _popupNotification.
     */
    fun markAllNotificationsAsRead() {
        val currentList = _notifications.value
        _notifications.value = currentList.map { it.copy(isRead = true) }
        _unreadNotificationCount.value = 0
    }

    /**
     * An unknown id yields a list equal to the current one, and StateFlow does not emit equal
     * values.
     */
    fun markNotificationAsRead(id: String) {
        val currentList = _notifications.value
        _notifications.value = currentList.map { notification ->
            if (notification.id == id) notification.copy(isRead = true) else notification
        }
        _unreadNotificationCount.value = _notifications.value.count { !it.isRead }
    }

    /**
     * Merges by id. A known id is replaced by the incoming copy, but keeps isRead true if either
     * side was read, so server data never turns a locally read notice unread. New ids are inserted
     * at index 0 one at a time, so a new batch A, B, C ends up as C, B, A at the top. An empty
     * input returns without touching state.
     */
    fun addOrUpdateNotifications(items: List<AppNotification>) {
        if (items.isEmpty()) return
        val currentList = _notifications.value.toMutableList()
        var hasChanged = false
        for (item in items) {
            val index = currentList.indexOfFirst { it.id == item.id }
            if (index >= 0) {
                // Update item if needed (but preserve read status locally)
                val existing = currentList[index]
                currentList[index] = item.copy(isRead = existing.isRead || item.isRead)
                hasChanged = true
            } else {
                // Insert at top
                currentList.add(0, item)
                // Only a new, unread popup can become the pending popup, and only when none is
                // pending. Later popups in the same batch are stored but not shown.
                if (item.isPopup && !item.isRead && _popupNotification.value == null) _popupNotification.value = item
                hasChanged = true
            }
        }
        if (hasChanged) {
            _notifications.value = currentList.toList()
            _unreadNotificationCount.value = currentList.count { !it.isRead }
        }
    }

    /**
     * Collects the repository's song flow for the life of viewModelScope. Empty emissions are
     * skipped, so an empty database neither clears _songs nor ends the loading state. Each
     * non-empty emission replaces _songs, clears both loading flags and schedules a grouping pass
     * with a 200 ms debounce. Because each recompute cancels the previous one, a burst of
     * emissions produces one grouping.
     */
    private fun observeLocalDatabase() {
        viewModelScope.launch {
            // Without an application context nothing is observed, and the flags stay as init left
            // them.
            val context = ApiClient.appContext ?: return@launch
            val repo = MusicCatalogRepository.getInstance(context)
            repo.songsFlow.collect { localSongs ->
                if (localSongs.isEmpty()) return@collect

                _songs.value = localSongs
                _isLoading.value = false
                _isInitialSyncing.value = false

                recomputeCatalogDerivedState(
                    allSongs = localSongs,
                    mappedPlaylists = _playlists.value,
                    debounceMs = 200
                )
            }
        }
    }

    /**
     * Returns true as soon as the IO coroutine is launched, before any file is read. It returns
     * false only when there is no context or the setup throws. Step 1 fills catalogSongMap and the
     * drive key from the cached catalog; step 2 restores _playlists from playlists_cache.json.
     */
    private fun loadCachedCatalog(): Boolean {
        return try {
            val context = com.example.api.ApiClient.appContext ?: return false
            // Initialize SQLite local for memory reactivity
            val repo = MusicCatalogRepository.getInstance(context)
            
            // Offload blocking file reads to the IO dispatcher
            viewModelScope.launch(Dispatchers.IO) {
                // 1. Fetch cached configs on startup
                try {
                    // use closes the stream after parsing. A parse error is only logged, and step
                    // 2 still runs.
                    ApiClient.getCachedCatalogStream(context)?.use { stream ->
                        try {
                            parseCatalogSettingsAndSongsFromStream(stream)
                        } catch (e: Throwable) {
                            android.util.Log.e("HomeViewModel", "Failed to parse cached catalog settings", e)
                        }
                    }
                } catch (e: Throwable) {
                    android.util.Log.e("HomeViewModel", "Error reading gzip cached catalog", e)
                }

                // 2. Load the playlists cache by streaming the local file
                try {
                    val cacheFile = File(context.filesDir, "playlists_cache.json")
                    // A missing or empty file leaves _playlists unchanged.
                    if (cacheFile.exists() && cacheFile.length() > 0) {
                        val mappedPlaylists = cacheFile.inputStream().use { stream ->
                            parsePlaylistsFromInputStream(stream)
                        }

                        if (mappedPlaylists.isNotEmpty()) {
                            // The cache file stores only id, title, artist, cover, audio and
                            // genre. Each song's audio and cover are therefore resolved again
                            // through MusicCacheManager, keeping the stored value when it returns
                            // null, and a blank quality becomes "padrao_128k".
                            val recovered = mappedPlaylists.map { playlist ->
                                val mappedSongs = playlist.songs.map { song ->
                                    val bi = MusicCacheManager.getBestSourceId(song.id, com.example.api.ServerEndpoints.computeBaseUrl())
                                    val oi = MusicCacheManager.getOriginalCoverUrl(song.id)
                                    val updatedQuality = if (song.selectedQualityId.isNullOrBlank()) "padrao_128k" else song.selectedQualityId
                                    song.copy(
                                        audioUrl = bi ?: song.audioUrl,
                                        coverUrl = oi ?: song.coverUrl
                                    ).apply { selectedQualityId = updatedQuality }
                                }
                                playlist.copy(songs = mappedSongs)
                            }
                            
                            // Evaluate formula rules locally inside cached fallback as well
                            val finalCachedPlaylists = recovered.map { pl ->
                                if (pl.isCustom) {
                                    // Custom playlists are filtered again by their formula rules.
                                    // The result replaces the songs only when it is non-empty and
                                    // differs in size, so an empty result keeps the stored songs.
                                    val applied = SmartPlaylistGenerator.applyFormulaRules(pl, pl.songs)
                                    if (applied.isNotEmpty() && applied.size != pl.songs.size) {
                                        pl.copy(songs = applied)
                                    } else {
                                        pl
                                    }
                                } else {
                                    pl
                                }
                            }
                            
                            // Only a non-empty parse reaches here. Publishing ends the loading
                            // state even before the repository or the network responds.
                            withContext(Dispatchers.Main) {
                                _playlists.value = finalCachedPlaylists
                                _isLoading.value = false
                            }
                        }
                    }
                } catch (e: Throwable) {
                    android.util.Log.e("HomeViewModel", "Error reading playlists local incremental cache stream", e)
                }
            }
            true
        } catch (e: Throwable) {
            android.util.Log.d("HomeViewModel", "Load cache exception: ${e.message}")
            false
        }
    }

    /**
     * Normalizes a raw JSON value to a trimmed string or null. Null, JSONObject.NULL, blank text
     * and the words "null" and "undefined" in any case all become null. For example, " 42 "
     * becomes "42", and the number 3.0 becomes "3.0".
     */
    private fun cleanValue(v: Any?): String? {
        if (v == null || v == JSONObject.NULL) return null
        val s = v.toString().trim()
        if (s.isEmpty() || s.equals("null", ignoreCase = true) || s.equals("undefined", ignoreCase = true)) {
            return null
        }
        return s
    }

    /**
     * Builds a Song from one raw map, trying several alias keys per field in a fixed order and
     * taking the first value cleanValue accepts. A missing id becomes "", and a missing title,
     * artist or genre becomes "Desconhecido". Values in the raw map take precedence over the
     * catalogSongMap entry with the same id, which only fills drive id, lyrics, release year and
     * bios when the map lacks them.
     */
    internal fun parseSongData(data: Map<String, Any?>, baseUrl: String): Song {
        val songId = cleanValue(data["id"]) ?: cleanValue(data["song_id"]) ?: ""
        val title = cleanValue(data["title"]) ?: cleanValue(data["titulo"]) ?: cleanValue(data["name"]) ?: "Desconhecido"
        val genre = cleanValue(data["genre"]) ?: cleanValue(data["genero_itunes"]) ?: cleanValue(data["genero_nome"]) ?: cleanValue(data["genero"]) ?: "Desconhecido"
        val artist = cleanValue(data["artist"]) ?: cleanValue(data["artista"]) ?: "Desconhecido"

        val coverUrlRaw = cleanValue(data["coverUrl"]) ?: cleanValue(data["cover_url"]) ?: cleanValue(data["capa_url"]) ?: cleanValue(data["cover"]) ?: cleanValue(data["capa"])
        val coverUrl = com.example.models.Song.resolveCoverUrl(
            rawUrl = coverUrlRaw,
            songId = songId,
            isEconomy = false,
            title = title,
            artist = artist
        )
        // The economy cover is resolved only when capa_economia is present; otherwise capaEconomia
        // stays null.
        val coverEconomiaUrl = cleanValue(data["capa_economia"])?.let {
            com.example.models.Song.resolveCoverUrl(
                rawUrl = it,
                songId = songId,
                isEconomy = true,
                title = title,
                artist = artist
            )
        }

        // The lookup uses the aliased id. An id of "" finds nothing, because
        // parseCatalogSongsArray never stores blank ids.
        val matchingItem = catalogSongMap[songId]

        val driveFileId = cleanValue(data["driveFileId"]) ?: cleanValue(data["drive_file_id"]) ?: cleanValue(data["driveId"]) ?: matchingItem?.driveFileId
        val driveLink = cleanValue(data["drive_link"]) ?: cleanValue(data["driveLink"])
        // The first stream alias present. It becomes audioUrl ahead of the resolved URL and is the
        // late fallback of every quality field.
        val streamUrl = cleanValue(data["stream_url"]) ?: cleanValue(data["streamUrl"]) ?: cleanValue(data["file_url"]) ?: cleanValue(data["audioUrl"]) ?: cleanValue(data["audio_url"])
        val singularUrl = cleanValue(data["url"])
        val streamNormalField = cleanValue(data["stream_normal"]) ?: cleanValue(data["streamNormal"])
        val streamEconomiaField = cleanValue(data["stream_economia"]) ?: cleanValue(data["streamEconomia"])
        val streamHdField = cleanValue(data["stream_hd"]) ?: cleanValue(data["streamHd"])
        val alta320kField = cleanValue(data["alta_320k"])
        val padrao128kField = cleanValue(data["padrao_128k"])
        val baixa64kField = cleanValue(data["baixa_64k"])
        val arquivoRede = cleanValue(data["arquivo"])

        // Kept only when "qualidades" is a map. Entries whose key or value cleanValue rejects are
        // dropped, and any error yields null instead of failing the song.
        val qualidadesMap: Map<String, String>? = try {
            val qualidadesObj = data["qualidades"]
            if (qualidadesObj is Map<*, *>) {
                qualidadesObj.entries.mapNotNull { (k, v) ->
                    val key = cleanValue(k)
                    val value = cleanValue(v)
                    if (key != null && value != null) key to value else null
                }.toMap()
            } else null
        } catch (e: Throwable) {
            null
        }

        // Only used where streamUrl, or a field's own dedicated key, is absent, since audioUrl and
        // the stream fields try those first.
        val finalAudioUrl = com.example.models.Song.resolveAudioUrl(
            driveFileId = driveFileId,
            driveLink = driveLink,
            streamUrl = streamUrl,
            singularUrl = singularUrl,
            streamNormal = streamNormalField,
            streamEconomia = streamEconomiaField,
            arquivo = arquivoRede,
            baseUrl = baseUrl
        )

        val rawDuration = data["duration"] ?: data["duracao"] ?: data["duracao_segundos"]
        // Numbers are truncated to Int. Text with colons is read as m:s or h:m:s, with non-numeric
        // parts counting as 0: "3:25" gives 205, "1:02:03" gives 3723 and "x:30" gives 30. Other
        // text is parsed as a decimal, so "215.7" gives 215. Four colon-separated parts, or text
        // that is not a number, give null.
        val durationSeconds: Int? = when (rawDuration) {
            is Number -> rawDuration.toInt()
            is String -> {
                val str = rawDuration.trim()
                if (str.contains(":")) {
                    val parts = str.split(":")
                    if (parts.size == 2) {
                        val m = parts[0].toIntOrNull() ?: 0
                        val s = parts[1].toIntOrNull() ?: 0
                        m * 60 + s
                    } else if (parts.size == 3) {
                        val h = parts[0].toIntOrNull() ?: 0
                        val m = parts[1].toIntOrNull() ?: 0
                        val s = parts[2].toIntOrNull() ?: 0
                        h * 3600 + m * 60 + s
                    } else {
                        str.toDoubleOrNull()?.toInt()
                    }
                } else {
                    str.toDoubleOrNull()?.toInt()
                }
            }
            else -> null
        }

        // Tries a numeric "plays", then a numeric "lastfm_playcount", then each of them parsed
        // from text, so the string "1200.0" gives 1200.
        val playsCount: Int? = (data["plays"] as? Number)?.toInt() ?: (data["lastfm_playcount"] as? Number)?.toInt() ?:
                                (data["plays"]?.toString()?.toDoubleOrNull()?.toInt() ?: data["lastfm_playcount"]?.toString()?.toDoubleOrNull()?.toInt())

        val rawLetra = cleanValue(data["letra"]) ?: cleanValue(data["lyrics"]) ?: cleanValue(data["lyric"]) ?: cleanValue(data["letra_musica"]) ?: matchingItem?.lyrics
        // Turns literal backslash-n sequences into real newlines, then trims. Blank lyrics become
        // null.
        val finalLyrics = rawLetra?.replace("\\n", "\n")?.trim()?.takeIf { it.isNotBlank() }

        val artistObj = data["artist_obj"] as? Map<*, *>
        // Search order: artist_obj.bio, artist_obj.biografia, then the flat aliases, ending with
        // top-level bio and biografia.
        val artistBio = cleanValue(artistObj?.get("bio")) ?: cleanValue(artistObj?.get("biografia")) ?:
            cleanValue(data["artist_bio"]) ?: cleanValue(data["artistBio"]) ?:
            cleanValue(data["artista_bio"]) ?: cleanValue(data["artistaBio"]) ?:
            cleanValue(data["bio"]) ?: cleanValue(data["biografia"])

        // Logs every parsed song's bio at debug level.
        Log.d("BIO_DEBUG", "Bio recebida: $artistBio")

        // The quality fields fall back in chains. streamNormal, streamEconomia and streamHd end at
        // the resolved URL. alta320k, padrao128k and baixa64k stop at streamUrl and can be null.
        // artistBio and artistaBio share the parsed bio but fall back to different catalog fields.
        return Song(
            id = songId,
            title = title,
            artist = artist,
            album = cleanValue(data["album"]),
            coverUrl = enhanceCoverUrl(coverUrl),
            genre = genre,
            durationSeconds = durationSeconds,
            audioUrl = streamUrl ?: finalAudioUrl,
            releaseDate = cleanValue(data["releaseDate"]) ?: cleanValue(data["data_lancamento"]) ?: matchingItem?.releaseYear?.toString(),
            previewUrl = cleanValue(data["preview_url"]) ?: cleanValue(data["previewUrl"]),
            lastfmListeners = (data["lastfm_listeners"] as? Number)?.toInt() ?: data["lastfm_listeners"]?.toString()?.toDoubleOrNull()?.toInt(),
            lastfmPlaycount = playsCount,
            lastfmTags = cleanValue(data["lastfm_tags"]),
            streamNormal = streamNormalField ?: streamUrl ?: finalAudioUrl,
            streamEconomia = streamEconomiaField ?: baixa64kField ?: qualidadesMap?.get("baixa_64k") ?: streamUrl ?: finalAudioUrl,
            streamHd = streamHdField ?: alta320kField ?: qualidadesMap?.get("alta_320k") ?: streamUrl ?: finalAudioUrl,
            alta320k = alta320kField ?: qualidadesMap?.get("alta_320k") ?: streamUrl,
            padrao128k = padrao128kField ?: qualidadesMap?.get("padrao_128k") ?: streamNormalField ?: streamUrl,
            baixa64k = baixa64kField ?: qualidadesMap?.get("baixa_64k") ?: streamEconomiaField ?: streamUrl,
            qualidades = qualidadesMap,
            capaEconomia = coverEconomiaUrl,
            driveFileId = driveFileId,
            artistBio = artistBio ?: matchingItem?.artistBio,
            artistaBio = artistBio ?: matchingItem?.artistObjBio,
            lyrics = finalLyrics
        )
    }

    /**
     * Refreshes the catalog from the network unless a recent sync makes that unnecessary. The
     * caller's thread sets the flags; an IO coroutine then downloads the catalog cache, re-reads
     * it into catalogSongMap, and parses songs, genres, playlists and radios. It publishes them on
     * Main, then hands disk writes and artist grouping to child coroutines. force bypasses the 24
     * h check and replaces a running fetch instead of being dropped.
     */
    fun fetchData(force: Boolean = false) {
        val context = ApiClient.appContext
        val prefs = context?.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

        val isFirstSyncComplete = prefs?.getBoolean("first_sync_completed", false) ?: false
        val isInitialSync = !isFirstSyncComplete

        if (isInitialSync) {
            _isInitialSyncing.value = true
        }

        // Check 24-hour TTL caching!
        val lastSyncTime = prefs?.getLong("ultima_sincronizacao", 0L)?.takeIf { it > 0L } 
            ?: prefs?.getLong("last_catalog_sync_timestamp", 0L)
            ?: 0L
        val now = System.currentTimeMillis()
        // The network is skipped when the last sync is younger than 24 h: a sync 3 h ago gives
        // 10,800,000 < 86,400,000, so this is false. lastSyncTime prefers "ultima_sincronizacao"
        // when positive, else "last_catalog_sync_timestamp". A time of zero counts as stale.
        val shouldFetchFromNet = if (lastSyncTime != 0L && (now - lastSyncTime) < CATALOG_CACHE_TTL_MS) false else true
        
        // A first id starting with "fallback_" marks placeholder songs, which do not count as real
        // data.
        val hasData = _songs.value.isNotEmpty() && !_songs.value.first().id.startsWith("fallback_")
        val ignoreRecentCache24h = !shouldFetchFromNet 
        
        // The early exit needs all four conditions: not forced, real data, a recent sync and a
        // completed first sync. It then reports the sync as finished without using the network.
        if (!force && hasData && ignoreRecentCache24h && isFirstSyncComplete) {
            android.util.Log.d("SYNC", "Catálogo em cache é recente (sincronizado há ${(now - lastSyncTime) / 60000} min). Ignorando requisição de rede.")
            _isLoading.value = false
            _isInitialSyncing.value = false
            _syncProgress.value = 1.0f
            _syncStatus.value = "Catálogo carregado do cache"
            return
        }

        // Prevent duplicated concurrent executions
        if (fetchDataJob?.isActive == true) {
            // A forced call cancels the running fetch, including its child save and grouping
            // coroutines. A plain call made while a fetch runs is dropped.
            if (force) {
                fetchDataJob?.cancel()
            } else {
                android.util.Log.d("HomeViewModel", "fetchData already running, skipping duplicate call")
                return
            }
        }

        val existingData = _songs.value
        val hasFallback = existingData.isNotEmpty() && existingData.first().id.startsWith("fallback_")
        // Only a plain refresh after the first sync, with songs already present, keeps the list on
        // screen without a loading state. Forced, empty or first-sync fetches show loading.
        if (existingData.isNotEmpty() && !(hasFallback && force) && !force && !isInitialSync) {
            _isLoading.value = false
        } else {
            _isLoading.value = true
        }

        _errorMessage.value = null
        _syncProgress.value = 0.05f
        _syncStatus.value = "Conectando ao catálogo de músicas..."

        // All network and parsing runs on IO. Any throwable that escapes the steps below ends in
        // the final catch.
        fetchDataJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                _syncProgress.value = 0.15f
                _syncStatus.value = "Baixando catálogo do R2 Cloudflare..."
                // The download happens before the cache is read back below, so that parse sees the
                // fresh file.
                com.example.api.ApiClient.downloadCatalogCache(com.example.api.ServerEndpoints.endpoints, null)

                var cachedFound = false

                // 1. Fetch cached configs on startup by parsing silently in streams
                try {
                    val ctx = ApiClient.appContext
                    if (ctx != null) {
                        // Reading the cache again refreshes catalogSongMap and the drive key
                        // before parseSongData runs, since parseSongData merges from that map.
                        // Errors here are swallowed.
                        ApiClient.getCachedCatalogStream(ctx)?.use { stream ->
                            try {
                                parseCatalogSettingsAndSongsFromStream(stream)
                                cachedFound = true
                            } catch (e: Throwable) {}
                        }
                    }
                } catch (e: Throwable) {}

                // 2. Load local Database details
                val ctx = ApiClient.appContext
                if (ctx != null) {
                    try { 
                        // Cache manager failures are ignored so the fetch continues.
                        MusicCacheManager.synchronize(ctx) 
                    } catch (cacheEx: Throwable) {}
                    
                    try {
                        _syncProgress.value = 0.35f
                        _syncStatus.value = "Carregando músicas do banco de dados..."
                        val repo = MusicCatalogRepository.getInstance(ctx)
                        // Current snapshot of the local songs
                        val localDbSongs = repo.songsFlow.value
                        
                        // Only a snapshot of the repository's current value. It can set
                        // cachedFound, but these songs are not used here.
                        if (localDbSongs.isNotEmpty()) {
                            cachedFound = true
                        }
                    } catch (catchEx: Throwable) {}
                }

                // Ensure cacheFound is true if we have fallbacks
                if (!cachedFound) cachedFound = true

                // 3. Load genre classification setup
                _syncProgress.value = 0.60f
                _syncStatus.value = "Organizando gêneros musicais..."
                val service = ApiClient.musicService
                var rawGenres: List<String>? = null
                try {
                    // If the genre call fails, rawGenres stays null and the genre list is just
                    // "Tudo".
                    rawGenres = service.getGenres()
                } catch (e: Throwable) {}
                
                val baseUrl = com.example.api.ServerEndpoints.computeBaseUrl()
                val catalogCached = ApiClient.getCachedCatalogModel(ctx)
                // Catalog songs come from the cached catalog model when present, else the built-in
                // fallback list.
                val fallbackListToUse = catalogCached ?: com.example.api.MusicApiModels.fallbackMusicsList
                val firebaseList = ApiClient.getListsFromFirebase(ctx)
                
                // Each entry is parsed on its own, so one that throws is dropped instead of
                // failing the batch.
                val mappedRemote = fallbackListToUse.mapNotNull { song ->
                    try { parseSongData(song, baseUrl) } catch (ex: Throwable) { null }
                }
                
                val finalSongsToSet = if (mappedRemote.isNotEmpty()) mappedRemote else emptyList<Song>()
                val finalGenresToSet = listOf("Tudo") + (rawGenres ?: emptyList())

                // Automatically cache for offline support in-memory
                com.example.models.Song.initializeMemoryCatalog(finalSongsToSet)

                // Persist songs on a background thread
                viewModelScope.launch(Dispatchers.IO) {
                    // Launched directly on viewModelScope, so cancelling this fetch does not stop
                    // it.
                    saveSongsToDiskCache(finalSongsToSet)
                }

                // 4. Load catalog playlists asynchronously via background handling parser
                _syncProgress.value = 0.85f
                _syncStatus.value = "Preparando suas playlists..."
                
                val baseChanged = baseUrl != null

                // Playlists, radios and the published catalog are rebuilt when forced, when the
                // parsed songs differ from _songs, when baseUrl is non-null, or when _playlists is
                // empty. Otherwise one of the status branches below runs.
                if (force || finalSongsToSet != _songs.value || baseChanged || _playlists.value.isEmpty()) {
                    val playlists = mutableListOf<Playlist>()

                    try {
                        val catPlaylists = service.getCatalogPlaylists()
                        // Entries without a usable id are skipped. Name, cover and song list are
                        // read through alias keys, and songs inside that fail to parse are
                        // dropped.
                        catPlaylists.forEach { entry ->
                            try {
                                val idObj = entry["id"] ?: entry["playlist_id"]
                                val id = cleanValue(idObj)?.takeIf { it.isNotBlank() } ?: return@forEach
                                
                                val name = cleanValue(entry["name"] ?: entry["nome"] ?: entry["title"]) ?: "Playlist"
                                val coverObj = entry["coverUrl"] ?: entry["capa"] ?: entry["cover"]
                                val cover = cleanValue(coverObj)?.takeIf { it.isNotBlank() }
                                
                                val musics = entry["musicas"] as? List<Map<String, Any?>> 
                                            ?: entry["songs"] as? List<Map<String, Any?>> 
                                            ?: entry["musics"] as? List<Map<String, Any?>> 
                                            ?: emptyList()
                                val playlistSongs = musics.mapNotNull { s -> 
                                    try { parseSongData(s, baseUrl) } catch (e: Throwable) { null }
                                }

                                playlists.add(Playlist(id = id, name = name, coverUrl = cover, songs = playlistSongs, isCustom = false))
                            } catch (e: Throwable) {}
                        }
                    } catch (e: Throwable) {}

                    // The firebaseList entries are mapped the same way; an entry that throws
                    // anywhere becomes null.
                    val fallbackPl = firebaseList.mapNotNull { entry ->
                        try {
                            val idObj = entry["id"]
                            val id = cleanValue(idObj)?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                            
                            val name = cleanValue(entry["name"] as? String ?: entry["nome"] as? String ?: entry["title"] as? String) ?: "Playlist"
                            val coverObj = entry["coverUrl"] ?: entry["capa"] ?: entry["cover"]
                            val cover = cleanValue(coverObj)?.takeIf { it.isNotBlank() }
                            val musics = entry["musicas"] as? List<Map<String, Any?>> ?: entry["songs"] as? List<Map<String, Any?>> ?: emptyList()
                            
                            val playlistSongs = musics.mapNotNull { s -> try { parseSongData(s, baseUrl) } catch (e: Throwable) { null } }
                            
                            Playlist(id = id, name = name, coverUrl = cover, songs = playlistSongs, isCustom = false)
                        } catch (e: Throwable) { null }
                    }

                    // Merged by id: remote order first, then new ids from firebaseList, and the
                    // remote entry wins on a shared id. Remote [a, b] plus [b, c] gives a, the
                    // remote b, and c.
                    val finalPlaylists = (playlists.map { it.id } + fallbackPl.map { it.id }).distinct().mapNotNull { id ->
                        playlists.find { it.id == id } ?: fallbackPl.find { it.id == id }
                    }
                    
                    // When neither source yields a playlist, the playlists already in _playlists
                    // are reused. Their song sources are resolved again, and a missing quality is
                    // set to "padrao_128k".
                    val allPlaylistsMapped = if (finalPlaylists.isEmpty() && cachedFound) {
                        _playlists.value.map { playlist ->
                            val mappedSongs = playlist.songs.map { song ->
                                val bestId = com.example.utils.MusicCacheManager.getBestSourceId(song.id, baseUrl)
                                val origId = com.example.utils.MusicCacheManager.getOriginalCoverUrl(song.id)
                                val resolvedQuality = song.selectedQualityId ?: "padrao_128k"
                                song.copy(audioUrl = bestId ?: song.audioUrl, coverUrl = origId ?: song.coverUrl).apply { selectedQualityId = resolvedQuality }
                            }
                            playlist.copy(songs = mappedSongs)
                        }
                    } else if (finalPlaylists.isNotEmpty()) {
                        finalPlaylists
                    } else {
                        emptyList()
                    }

                    // Update catalogRadios flow from remote response
                    try {
                        val radios = try {
                            // A failed radio call becomes an empty list, which then replaces the
                            // current radios.
                            ApiClient.studioService.getReprodutoresMusicais()
                        } catch (e: Throwable) { emptyList<Map<String, Any?>>() }
                        
                        // The id comes from the text form, else from a Number. 7 and "7" both give
                        // 7, while 7.0 fails on the text "7.0" and is then read as a Number.
                        // Entries with neither form are dropped. Text fields that are blank or
                        // equal to "null" fall back to fixed defaults or to null.
                        val mappedRadios = radios.mapNotNull { r ->
                            val id = r["id"]?.toString()?.toIntOrNull() ?: (if (r["id"] is Number) (r["id"] as Number).toInt() else return@mapNotNull null)
                            // Server stations take the "station_" id prefix of the app's own
                            // stations, which the player keys its radio mode on.
                            RadioStation(
                                id = "station_$id",
                                name = r["nome"]?.toString()?.takeIf { it != "null" && it.isNotBlank() } ?: "Rádio Desconhecida",
                                location = r["localizacao"]?.toString()?.takeIf { it != "null" && it.isNotBlank() } ?: "Brasil",
                                genre = r["generos"]?.toString()?.takeIf { it != "null" && it.isNotBlank() } ?: "Pop",
                                description = r["descricao"]?.toString()?.takeIf { it != "null" && it.isNotBlank() }.orEmpty(),
                                coverUrl = r["icone"]?.toString()?.takeIf { it != "null" && it.isNotBlank() } ?: r["icone_url"]?.toString()?.takeIf { it != "null" && it.isNotBlank() },
                                streamUrl = r["stream_url"]?.toString()?.takeIf { it != "null" && it.isNotBlank() },
                                simpleId = r["simple_id"]?.toString()?.takeIf { it != "null" && it.isNotBlank() },
                                driveFileId = r["drive_file_id"]?.toString()?.takeIf { it != "null" && it.isNotBlank() },
                                createdAt = r["created_at"]?.toString()?.takeIf { it != "null" && it.isNotBlank() },
                                siteUrl = r["site_url"]?.toString()?.takeIf { it != "null" && it.isNotBlank() }
                            )
                        }
                        _catalogRadios.value = mappedRadios
                        android.util.Log.d("HomeViewModel", "Radios loaded directly from remote studioService: ${mappedRadios.size}")
                    } catch (ex: Throwable) {
                        android.util.Log.d("HomeViewModel", "Exception loading radios from remote studioService: ${ex.message}")
                    }

                    // Publishes songs, genres and the merged playlists and ends both loading
                    // flags. Only then does it write first_sync_completed and the timestamp, so a
                    // fetch that fails before this point leaves the app in the first-sync state.
                    withContext(Dispatchers.Main) {
                        _songs.value = finalSongsToSet
                        _genres.value = finalGenresToSet
                        _catalogPlaylists.value = allPlaylistsMapped
                        
                        if (finalGenresToSet != rawGenres || finalSongsToSet != _songs.value) {
                            // Run content grouping in background coroutine, never on Main
                            recomputeCatalogDerivedState(
                                allSongs = finalSongsToSet,
                                mappedPlaylists = allPlaylistsMapped,
                                debounceMs = 0
                            )
                        }
                        
                        _syncProgress.value = 1.0f
                        _syncStatus.value = "Catálogo carregado com sucesso!"
                        
                        _isInitialSyncing.value = false
                        _isLoading.value = false

                        // Writes only "last_catalog_sync_timestamp", while the TTL check above
                        // reads "ultima_sincronizacao" first whenever it is positive.
                        val syncPrefs = ApiClient.appContext?.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        syncPrefs?.edit()?.putBoolean("first_sync_completed", true)?.putLong("last_catalog_sync_timestamp", System.currentTimeMillis())?.apply()
                    }

                    // Disk save and search grouping. Do this in background threads and completely OUTSIDE of Main.
                    launch(Dispatchers.IO) {
                        // This launch is a child of the fetch coroutine, unlike the
                        // viewModelScope.launch above, so a forced fetch cancels it.
                        saveSongsToDiskCache(finalSongsToSet)
                    }
                    
                    // Only a non-empty playlist set overwrites playlists_cache.json.
                    if (allPlaylistsMapped.isNotEmpty()) {
                        launch(Dispatchers.IO) {
                            savePlaylistsToDiskCache(allPlaylistsMapped)
                        }
                    }
                    launch(Dispatchers.Default) {
                        val allCatalogPls = allPlaylistsMapped.filter { !it.isCustom }
                        val finalCatalogPls = if (allCatalogPls.isEmpty()) {
                            // The seed changes every 15 minutes (millis / 900,000): 1,800,000 and
                            // 2,699,999 both give 2. Within a window, the same song list therefore
                            // yields the same 15 picks. This generated playlist is used only when
                            // there is no non-custom playlist.
                            val shuffleSeed = (System.currentTimeMillis() / (1000 * 60 * 15))
                            val randomTracks = finalSongsToSet.shuffled(kotlin.random.Random(shuffleSeed)).take(15)
                            listOf(
                                Playlist(
                                    id = "pl_rec",
                                    name = "Recomendada para Você",
                                    isCustom = false,
                                    songs = randomTracks
                                )
                            )
                        } else {
                            allCatalogPls
                        }
                        
                        // Artists compilation on background thread only
                        val targetPlaylists = allPlaylistsMapped
                        // These three placeholder songs, with "fallback_" ids, are used only for
                        // artist grouping when no song was parsed; they are never published as
                        // _songs.
                        val activeSongs = if (finalSongsToSet.isNotEmpty()) finalSongsToSet else listOf(
                            Song(id = "fallback_1", title = "Blinding Lights", artist = "The Weeknd"),
                            Song(id = "fallback_2", title = "One More Time", artist = "Daft Punk"),
                            Song(id = "fallback_3", title = "Levitating", artist = "Dua Lipa")
                        )
                        
                        // Catalog songs plus playlist songs, grouped by exact artist string, top
                        // 20 by count.
                        val artistsMap = (activeSongs + targetPlaylists.flatMap { it.songs })
                            .filter { it.artist.isNotBlank() }
                            .groupBy { it.artist }
                            .toList()
                            .sortedByDescending { it.second.size }
                            .take(20)
                            
                        // Replaces the _catalogPlaylists value set on Main above and publishes the
                        // artist groups. Artists are grouped by exact string, and a song counts
                        // once per occurrence in the catalog or a playlist. Ties keep first-seen
                        // order, because sortedByDescending is stable.
                        withContext(Dispatchers.Main) {
                            _catalogPlaylists.value = finalCatalogPls
                            _catalogArtists.value = artistsMap
                        }
                    }
                } else if (!cachedFound && baseUrl == null && !cachedFound) {
                    withContext(Dispatchers.Main) {
                        _isLoading.value = false
                        _isInitialSyncing.value = false
                        _errorMessage.value = "Servidor indisponível. Verifique sua conexão de rede, chave, ou VPN."
                    }
                } else if (_songs.value.isEmpty()) {
                    // No rebuild ran and there are no songs to show, so the failure is reported.
                    withContext(Dispatchers.Main) {
                        _isLoading.value = false
                        _isInitialSyncing.value = false
                        _errorMessage.value = "Não foi possível carregar o catálogo. Verifique sua conexão com a internet."
                    }
                } else {
                    // No rebuild was needed and songs are already shown.
                    withContext(Dispatchers.Main) {
                        _syncProgress.value = 1.0f
                        _syncStatus.value = "Catálogo já atualizado"
                        _isInitialSyncing.value = false
                        _isLoading.value = false
                    }
                }
            } catch (e: Throwable) {
                // The error text is set only when no songs are shown, so content already on screen
                // stays usable. Both loading flags are always lowered.
                android.util.Log.e("HomeViewModel", "fetchData fatal error", e)
                withContext(Dispatchers.Main) {
                    if (_songs.value.isEmpty()) {
                        _errorMessage.value = "Erro ao carregar o catálogo. Verifique sua conexão com a internet."
                    }
                    _isLoading.value = false
                    _isInitialSyncing.value = false
                }
            }
        }
    }

    /**
     * Resets the sync screen to a fresh attempt and forces a fetch. That bypasses the 24 h check
     * and cancels any fetch already running.
     */
    fun retryInitialSync() {
        _errorMessage.value = null
        _syncProgress.value = 0.15f
        _syncStatus.value = "Reconectando ao servidor..."
        _isInitialSyncing.value = true
        _isLoading.value = true
        fetchData(force = true)
    }

    /**
     * Accepts a bare JSON array, or an object holding one under "data", "notifications", "avisos"
     * or "items", checked in that order. Any other shape, or malformed JSON, yields an empty list.
     */
    internal fun parseBroadcastNotifications(json: String): List<AppNotification> {
        val list = mutableListOf<AppNotification>()
        val trimmed = json.trim()
        
        // Accept either a bare array or an object wrapping the array
        val jArray: JSONArray? = when {
            trimmed.startsWith("[") -> {
                try {
                    JSONArray(trimmed)
                } catch (e: Exception) {
                    null
                }
            }
            trimmed.startsWith("{") -> {
                try {
                    val obj = JSONObject(trimmed)
                    obj.optJSONArray("data") ?: obj.optJSONArray("notifications") ?: obj.optJSONArray("avisos") ?: obj.optJSONArray("items")
                } catch (e: Exception) {
                    null
                }
            }
            else -> null
        }
        
        if (jArray != null) {
            for (i in 0 until jArray.length()) {
                // Non-object elements are skipped. A missing id becomes "broadcast_" plus the
                // index, so element 2 without an id becomes "broadcast_2"; such ids depend on
                // position in the response.
                val obj = jArray.optJSONObject(i) ?: continue
                val id = obj.optString("id").ifBlank { "broadcast_$i" }
                // Each text field tries its Portuguese key first, then the English one.
                val title = obj.optString("titulo").ifBlank { obj.optString("title") }
                val message = obj.optString("mensagem").ifBlank { obj.optString("message") }
                val type = obj.optString("tipo").ifBlank { obj.optString("type", "info") }
                // The date tries four keys and ends at "Hoje". It is stored as text, not parsed.
                val formattedDate = obj.optString("data_formatada").ifBlank { 
                    obj.optString("criado_em").ifBlank { 
                        obj.optString("data_criacao").ifBlank {
                            obj.optString("data", "Hoje")
                        }
                    }
                }
                // A "popup" boolean decides when present; otherwise exibir_popup equal to 1 marks
                // a popup.
                val showPopup = obj.optBoolean("popup", obj.optInt("exibir_popup", 0) == 1)
                val actionLabel = obj.optString("action_label").takeIf { it.isNotBlank() }
                val actionUrl = obj.optString("action_url").takeIf { it.isNotBlank() } ?: obj.optString("link").takeIf { it.isNotBlank() }
                
                // Entries with neither title nor message are dropped. A message-only entry gets a
                // fixed default title, and every entry starts unread.
                if (title.isNotBlank() || message.isNotBlank()) {
                    list.add(
                        AppNotification(
                            id = id,
                            title = title.ifBlank { "Aviso do Up Music" },
                            message = message,
                            date = formattedDate,
                            type = type,
                            isRead = false,
                            actionUrl = actionUrl,
                            actionLabel = actionLabel,
                            isPopup = showPopup
                        )
                    )
                }
            }
        }
        return list
    }

    /**
     * Tries each endpoint in order and stops at the first that returns a non-empty list, merging
     * it on Main. The try wraps the whole loop, so an exception from one endpoint ends the loop.
     * fetchServerNotifications runs afterwards whether or not history loaded.
     */
    fun fetchNotifications() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val endpoints = com.example.api.ServerEndpoints.endpoints.orEmpty().ifEmpty {
                        listOf(com.example.api.ServerEndpoints.computeBaseUrl())
                    }
                    
                    for (baseUrl in endpoints) {
                        val cleanBase = baseUrl.trimEnd('/')
                        // "base/" becomes "base/api.php?action=get_notificacoes", while a base
                        // already ending in "/api.php" only gets the query appended.
                        val url = if (cleanBase.endsWith("/api.php")) "$cleanBase?action=get_notificacoes" else "$cleanBase/api.php?action=get_notificacoes"
                        val jsonStr = com.example.api.ApiClient.fetchJsonWithFallbacks(url)
                        if (!jsonStr.isNullOrBlank()) {
                            val list = parseBroadcastNotifications(jsonStr)
                            if (list.isNotEmpty()) {
                                // Run stateflow updates on Main
                                withContext(Dispatchers.Main) {
                                    addOrUpdateNotifications(list)
                                }
                                break
                            }
                        }
                    }
                } catch (e: Exception) {
                    android.util.Log.e("HomeViewModel", "Failed to fetch notifications history", e)
                }
            }
            // Then the API's broadcast, notification and update routes (FetchNotifications.kt)
            fetchServerNotifications()
        }
    }

    fun setSearchQuery(query: String) { _searchQuery.value = query }
    /**
     * Leaving search clears the query, and searchResultsFlow follows after its debounce. Advanced
     * filters stay as they are.
     */
    fun setSearching(isSearching: Boolean) {
        _isSearching.value = isSearching
        if (!isSearching) {
            _searchQuery.value = ""
        }
    }

    fun selectPlaylist(playlist: Playlist?) {
        _activePlaylist.value = playlist
    }

    /**
     * Clears the genre tab, the search and the open playlist. Advanced filters and offline mode
     * are left unchanged.
     */
    fun resetHome() {
        _selectedGenre.value = null
        _isSearching.value = false
        _searchQuery.value = ""
        _activePlaylist.value = null
    }

    /**
     * Drops the callback registered in init, so the analytics manager no longer refers to this
     * instance.
     */
    override fun onCleared() {
        super.onCleared()
        UsageAnalyticsManager.onNotificationsReceived = null
    }

    /**
     * Rewrites size segments for three host patterns to request larger art: "/100x100bb.jpg"
     * becomes "/600x600bb.jpg", "/200" or "/600" become "/300", and "/300x300/" or "/174s/" become
     * "/640x640/". Other URLs pass through unchanged, and null or blank input gives null.
     */
    private fun enhanceCoverUrl(rawUrl: String?): String? {
        if (rawUrl.isNullOrBlank()) return null
        var url = rawUrl
        if (url.contains("mzstatic.com")) {
            url = url.replace(Regex("/\\d+x\\d+bb\\."), "/600x600bb.")
        }
        if (url.contains("picsum.photos")) {
            url = url.replace("/200", "/300")
                     .replace("/600", "/300")
        }
        if (url.contains("lastfm")) {
            url = url.replace("/300x300/", "/640x640/")
                     .replace("/174s/", "/640x640/")
        }
        return url
    }

    // Wraps the stream in a GZIP decoder when it starts with the gzip magic bytes
    private fun ensureDecompressedStream(rawStream: InputStream): InputStream {
        // Reads up to two bytes and pushes back whatever was read, so the caller sees the stream
        // from its first byte either way. The second byte is compared as a signed value: 0x8b read
        // into a Byte is -117, which matches 0x8b.toByte().toInt(). A short or empty stream is
        // returned unwrapped.
        val pushbackStream = PushbackInputStream(rawStream, 2)
        val signature = ByteArray(2)
        val read = pushbackStream.read(signature)
        if (read == 2 && signature[0].toInt() == 0x1f && signature[1].toInt() == 0x8b.toByte().toInt()) {
            pushbackStream.unread(signature, 0, read)
            return GZIPInputStream(pushbackStream)
        }
        if (read > 0) {
            pushbackStream.unread(signature, 0, read)
        }
        return pushbackStream
    }

    /**
     * Streams the cached catalog, gzip or plain, without building a full tree. It accepts a
     * top-level song array, an object whose "data" is a song array or an object holding
     * "songs"/"musicas" and "settings", or an object with those keys at the top level. Songs go
     * into a fresh map that replaces catalogSongMap only if it has entries, and settings set the
     * global drive key. Errors are logged, and use closes the reader and the stream with it.
     */
    private fun parseCatalogSettingsAndSongsFromStream(inputStream: InputStream) {
        try {
            val actualStream = ensureDecompressedStream(inputStream)
            android.util.JsonReader(InputStreamReader(actualStream, "UTF-8")).use { reader ->
            val cachedSongMap = mutableMapOf<String, com.example.api.CatalogSongItem>()
            val firstToken = reader.peek()
            if (firstToken == android.util.JsonToken.BEGIN_OBJECT) {
                reader.beginObject()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    when (name) {
                        "data" -> {
                            val dataToken = reader.peek()
                            if (dataToken == android.util.JsonToken.BEGIN_ARRAY) {
                                parseCatalogSongsArray(reader, cachedSongMap)
                            } else if (dataToken == android.util.JsonToken.BEGIN_OBJECT) {
                                reader.beginObject()
                                while (reader.hasNext()) {
                                    val dName = reader.nextName()
                                    if (dName == "songs" || dName == "musicas") {
                                        parseCatalogSongsArray(reader, cachedSongMap)
                                    } else if (dName == "settings") {
                                        parseSettingsObject(reader)
                                    } else {
                                        reader.skipValue()
                                    }
                                }
                                reader.endObject()
                            } else {
                                reader.skipValue()
                            }
                        }
                        "songs", "musicas" -> {
                            parseCatalogSongsArray(reader, cachedSongMap)
                        }
                        "settings" -> {
                            parseSettingsObject(reader)
                        }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                if (cachedSongMap.isNotEmpty()) {
                    catalogSongMap = cachedSongMap
                }
            } else if (firstToken == android.util.JsonToken.BEGIN_ARRAY) {
                parseCatalogSongsArray(reader, cachedSongMap)
                if (cachedSongMap.isNotEmpty()) {
                    catalogSongMap = cachedSongMap
                }
            }
            }
        } catch (e: Exception) {
            android.util.Log.e("HomeViewModel", "Failed to stream parse catalog settings", e)
        }
    }

    /**
     * Only the drive key is read; every other settings value is skipped, as is a settings value
     * that is not an object. A key that is not a string, or is blank, leaves the global key
     * unchanged.
     */
    private fun parseSettingsObject(reader: android.util.JsonReader) {
        if (reader.peek() == android.util.JsonToken.BEGIN_OBJECT) {
            reader.beginObject()
            while (reader.hasNext()) {
                val keyName = reader.nextName()
                if (keyName == "driveApiKey" || keyName == "drive_api_key") {
                    var key: String? = null
                    try { key = reader.nextString() } catch (ex: Exception) { reader.skipValue() }
                    if (!key.isNullOrBlank()) {
                        com.example.models.Song.setGlobalDriveApiKey(key)
                    }
                } else {
                    reader.skipValue()
                }
            }
            reader.endObject()
        } else {
            reader.skipValue()
        }
    }

    /**
     * Reads an array of song objects into cachedSongMap keyed by id. Non-object elements and
     * unknown keys are skipped, which keeps the reader aligned. Songs without an id are dropped,
     * and a repeated id overwrites the earlier entry.
     */
    private fun parseCatalogSongsArray(reader: android.util.JsonReader, cachedSongMap: MutableMap<String, com.example.api.CatalogSongItem>) {
        if (reader.peek() != android.util.JsonToken.BEGIN_ARRAY) {
            reader.skipValue()
            return
        }
        reader.beginArray()
        while (reader.hasNext()) {
            if (reader.peek() == android.util.JsonToken.BEGIN_OBJECT) {
                var id: String? = null
                var title: String? = null
                var lyrics: String? = null
                var driveFileId: String? = null
                var coverUrl: String? = null
                var artistObjBio: String? = null
                var artistBio: String? = null
                
                // Android's JsonReader.nextString also returns numbers as text, so an id of 42 is
                // read as "42". A null or structured value is skipped and read as null.
                fun readStr(): String? {
                    return try { reader.nextString() } catch (ex: Exception) { reader.skipValue(); null }
                }
                reader.beginObject()
                while (reader.hasNext()) {
                    val prop = reader.nextName()
                    when (prop) {
                        "id_str", "id" -> id = readStr()
                        "titulo", "title" -> title = readStr()
                        "lyrics", "letra", "lyric", "letra_musica" -> lyrics = readStr()
                        "driveFileId", "drive_file_id" -> driveFileId = readStr()
                        "coverUrl", "capa", "cover" -> coverUrl = readStr()
                        "artist_obj" -> {
                            if (reader.peek() == android.util.JsonToken.BEGIN_OBJECT) {
                                reader.beginObject()
                                while (reader.hasNext()) {
                                    val aProp = reader.nextName()
                                    if (aProp == "bio" || aProp == "biografia") {
                                        artistObjBio = readStr()
                                    } else {
                                        reader.skipValue()
                                    }
                                }
                                reader.endObject()
                            } else {
                                reader.skipValue()
                            }
                        }
                        "artist_bio", "biografia_artista" -> {
                            artistBio = readStr()
                        }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                
                if (!id.isNullOrBlank()) {
                    // Same lyric cleanup as parseSongData: literal backslash-n becomes a newline,
                    // the text is trimmed, and blank becomes null.
                    val clean = lyrics?.replace("\\n", "\n")?.trim()?.takeIf { it.isNotBlank() }
                    cachedSongMap[id] = com.example.api.CatalogSongItem(
                        id = id,
                        title = title,
                        driveFileId = driveFileId,
                        coverUrl = coverUrl,
                        artistObjBio = artistObjBio,
                        artistBio = artistBio,
                        lyrics = clean
                    )
                }
            } else {
                reader.skipValue()
            }
        }
        reader.endArray()
    }

    /**
     * Returns raw song maps from gzip or plain JSON, read in lenient mode. A top-level array
     * yields all its objects. In an object, the first non-empty array found at the top level or
     * one level down wins; later arrays are read and discarded. On an exception, whatever was
     * collected so far is returned.
     */
    internal fun parseSongsFromInputStream(inputStream: InputStream): List<Map<String, Any?>> {
        val songsList = mutableListOf<Map<String, Any?>>()
        try {
            val actualStream = ensureDecompressedStream(inputStream)
            val reader = android.util.JsonReader(InputStreamReader(actualStream, "UTF-8"))
            reader.isLenient = true
            val firstToken = reader.peek()
            
            if (firstToken == android.util.JsonToken.BEGIN_ARRAY) {
                readSongListFromReader(reader, songsList)
            } else if (firstToken == android.util.JsonToken.BEGIN_OBJECT) {
                reader.beginObject()
                while (reader.hasNext()) {
                    reader.nextName()
                    val token = reader.peek()
                    if (token == android.util.JsonToken.BEGIN_ARRAY) {
                        val tempList = mutableListOf<Map<String, Any?>>()
                        readSongListFromReader(reader, tempList)
                        if (tempList.isNotEmpty() && songsList.isEmpty()) {
                            songsList.addAll(tempList)
                        }
                    } else if (token == android.util.JsonToken.BEGIN_OBJECT) {
                        // Scan arrays nested one level inside the object
                        reader.beginObject()
                        while (reader.hasNext()) {
                            reader.nextName()
                            if (reader.peek() == android.util.JsonToken.BEGIN_ARRAY) {
                                val tempNested = mutableListOf<Map<String, Any?>>()
                                readSongListFromReader(reader, tempNested)
                                if (tempNested.isNotEmpty() && songsList.isEmpty()) {
                                    songsList.addAll(tempNested)
                                }
                            } else {
                                try { reader.skipValue() } catch (ignore: Exception) {}
                            }
                        }
                        try { reader.endObject() } catch (ignore: Exception) {}
                    } else {
                        try { reader.skipValue() } catch (ignore: Exception) {}
                    }
                }
                try { reader.endObject() } catch (ignore: Exception) {}
            }
        } catch (e: java.lang.Exception) {
            android.util.Log.e("HomeViewModel", "Error stream parsing songs JSON", e)
        }
        return songsList
    }
    /**
     * Each object becomes a map from key to the value from readJsonValueFromReader. Empty objects
     * and non-object elements are skipped. A failing element is logged and skipped, so the rest of
     * the array still loads.
     */
    private fun readSongListFromReader(reader: android.util.JsonReader, songList: MutableList<Map<String, Any?>>) {
        if (reader.peek() != android.util.JsonToken.BEGIN_ARRAY) {
            try { reader.skipValue() } catch (e: Exception) {}
            return
        }
        reader.beginArray()
        while (reader.hasNext()) {
            try {
                if (reader.peek() == android.util.JsonToken.BEGIN_OBJECT) {
                    val songMap = mutableMapOf<String, Any?>()
                    reader.beginObject()
                    while (reader.hasNext()) {
                        val key = reader.nextName()
                        val rawValue = readJsonValueFromReader(reader)
                        songMap[key] = rawValue
                    }
                    reader.endObject()

                    if (songMap.isNotEmpty()) {
                        songList.add(songMap)
                    }
                } else {
                    reader.skipValue()
                }
            } catch (ex: Exception) {
                android.util.Log.d("HomeViewModel", "Error reading song entry in stream: ${ex.message}")
                try { reader.skipValue() } catch (e: Exception) {}
            }
        }
        try { reader.endArray() } catch (e: Exception) {}
    }

    /**
     * Converts the next token into plain values: String, Long when the number fits (else Double),
     * Boolean, null, Map for objects and List for arrays, recursively. So 12 becomes 12L and 3.5
     * stays 3.5, which parseSongData reads as a Number. Any failure skips the value and returns
     * null.
     */
    private fun readJsonValueFromReader(reader: android.util.JsonReader): Any? {
        return try {
            when (reader.peek()) {
                android.util.JsonToken.STRING -> reader.nextString()
                android.util.JsonToken.NUMBER -> {
                    try { reader.nextLong() } catch (ignored: Exception) {
                        try { reader.nextDouble() } catch (ignored2: Exception) {
                            try { reader.nextString() } catch (ignored3: Exception) {
                                try { reader.skipValue(); null } catch (ignored4: Exception) { null }
                            }
                        }
                    }
                }
                android.util.JsonToken.BOOLEAN -> reader.nextBoolean()
                android.util.JsonToken.NULL -> {
                    reader.nextNull()
                    null
                }
                android.util.JsonToken.BEGIN_OBJECT -> {
                    val obj = mutableMapOf<String, Any?>()
                    reader.beginObject()
                    while (reader.hasNext()) {
                        val k = reader.nextName()
                        obj[k] = readJsonValueFromReader(reader)
                    }
                    reader.endObject()
                    obj
                }
                android.util.JsonToken.BEGIN_ARRAY -> {
                    val arr = mutableListOf<Any?>()
                    reader.beginArray()
                    while (reader.hasNext()) {
                        arr.add(readJsonValueFromReader(reader))
                    }
                    reader.endArray()
                    arr
                }
                else -> {
                    reader.skipValue()
                    null
                }
            }
        } catch (e: Exception) {
            try { reader.skipValue() } catch (ignored: Exception) {}
            null
        }
    }

    internal fun recomputeCatalogDerivedState(allSongs: List<Song>, mappedPlaylists: List<Playlist> = _playlists.value, debounceMs: Long = 0L) {
        // Only the latest recompute may publish. Cancelling the previous job drops stale genre,
        // playlist, artist, podcast and radio results, including one still waiting out its
        // debounce delay.
        recomputeJob?.cancel()
        // The grouping runs on Default in computeCatalogDerivedState, which receives the debounce
        // delay. mappedPlaylists defaults to _playlists as read at call time.
        recomputeJob = viewModelScope.launch(Dispatchers.Default) {
            computeCatalogDerivedState(debounceMs, allSongs, mappedPlaylists)
        }
    }

    /**
     * Returns at once on an empty list or a missing context. Otherwise it launches the
     * two-argument saveSongsToDiskCache on IO with blank-id songs removed; failures are only
     * logged.
     */
    private fun saveSongsToDiskCache(songs: List<Song>) {
        if (songs.isEmpty()) return
        try {
            val context = com.example.api.ApiClient.appContext ?: return
            
            // Save to MusicCatalogRepository SQLite database as the primary source of truth
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    saveSongsToDiskCache(context, songs.filter { it.id.isNotBlank() })
                } catch (e: Throwable) {
                    android.util.Log.e("HomeViewModel", "Failed to save songs into Room database", e)
                }
            }
        } catch (e: Throwable) {
            android.util.Log.e("HomeViewModel", "Failed to save songs into Room database", e)
        }
    }

    /**
     * Makes two writes. The two-argument savePlaylistsToDiskCache runs in its own IO coroutine,
     * while the JSON file is written on the caller's thread; fetchData calls this from an IO
     * coroutine. An empty list returns before either write.
     */
    internal fun savePlaylistsToDiskCache(playlists: List<Playlist>) {
        if (playlists.isEmpty()) return
        try {
            val context = com.example.api.ApiClient.appContext ?: return
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    savePlaylistsToDiskCache(context, playlists)
                } catch (e: Throwable) {
                    android.util.Log.e("HomeViewModel", "Failed to save playlists into Room database", e)
                }
            }

            // Write to a temp file first, then swap it in
            val cacheFile = File(context.filesDir, "playlists_cache.json")
            // The file is written to .tmp first and moved over playlists_cache.json only when it
            // is non-empty. A write that throws therefore leaves the old file in place.
            val tmpFile = File(context.filesDir, "playlists_cache.json.tmp")
            FileOutputStream(tmpFile).use { fos ->
                OutputStreamWriter(fos, "UTF-8").use { writer ->
                    val jsonWriter = android.util.JsonWriter(writer)
                    jsonWriter.beginArray()
                    // Matches the format parsePlaylistsFromInputStream reads: id, name, optional
                    // coverUrl, and songs with id, title, artist and optional coverUrl, audioUrl
                    // and genre. isCustom, duration, lyrics and quality are not stored.
                    for (pl in playlists) {
                        jsonWriter.beginObject()
                        jsonWriter.name("id").value(pl.id)
                        jsonWriter.name("name").value(pl.name)
                        pl.coverUrl?.let { jsonWriter.name("coverUrl").value(it) }
                        
                        jsonWriter.name("songs")
                        jsonWriter.beginArray()
                        for (song in pl.songs) {
                            jsonWriter.beginObject()
                            jsonWriter.name("id").value(song.id)
                            jsonWriter.name("title").value(song.title)
                            jsonWriter.name("artist").value(song.artist)
                            song.coverUrl?.let { jsonWriter.name("coverUrl").value(it) }
                            song.audioUrl?.let { jsonWriter.name("audioUrl").value(it) }
                            song.genre?.let { jsonWriter.name("genre").value(it) }
                            jsonWriter.endObject()
                        }
                        jsonWriter.endArray()
                        jsonWriter.endObject()
                    }
                    jsonWriter.endArray()
                    jsonWriter.flush()
                }
            }
            if (tmpFile.exists() && tmpFile.length() > 0) {
                if (cacheFile.exists()) cacheFile.delete()
                // If rename fails, the temp file is copied over the target and then deleted.
                if (!tmpFile.renameTo(cacheFile)) {
                    tmpFile.copyTo(cacheFile, overwrite = true)
                    tmpFile.delete()
                }
            }
        } catch (e: Throwable) {
            android.util.Log.e("HomeViewModel", "Error saving playlists cache", e)
        }
    }

    /**
     * Reads the array written by savePlaylistsToDiskCache in lenient mode, with no gzip check.
     * Songs need a non-blank id and title, and playlists a non-blank id and name; otherwise they
     * are dropped, though a playlist may end up with no songs. isCustom is left at the Playlist
     * default. A JSON error stops parsing and returns the playlists read so far.
     */
    private fun parsePlaylistsFromInputStream(inputStream: InputStream): List<Playlist> {
        val playlistsList = mutableListOf<Playlist>()
        try {
            val reader = android.util.JsonReader(InputStreamReader(inputStream, "UTF-8"))
            reader.isLenient = true
            if (reader.peek() == android.util.JsonToken.BEGIN_ARRAY) {
                reader.beginArray()
                while (reader.hasNext()) {
                    if (reader.peek() == android.util.JsonToken.BEGIN_OBJECT) {
                        var p_id = ""
                        var p_name = ""
                        var p_coverUrl: String? = null
                        val p_songs = mutableListOf<Song>()
                        
                        reader.beginObject()
                        while (reader.hasNext()) {
                            val name = reader.nextName()
                            when (name) {
                                "id" -> p_id = reader.nextString()
                                "name" -> p_name = reader.nextString()
                                "coverUrl" -> {
                                    if (reader.peek() != android.util.JsonToken.NULL) {
                                        p_coverUrl = reader.nextString()
                                    } else {
                                        reader.nextNull()
                                    }
                                }
                                "songs" -> {
                                    if (reader.peek() == android.util.JsonToken.BEGIN_ARRAY) {
                                        reader.beginArray()
                                        while (reader.hasNext()) {
                                            if (reader.peek() == android.util.JsonToken.BEGIN_OBJECT) {
                                                reader.beginObject()
                                                var s_id = ""
                                                var s_title = ""
                                                var s_artist = ""
                                                var s_coverUrl: String? = null
                                                var s_audioUrl: String? = null
                                                var s_genre: String? = null
                                                
                                                while (reader.hasNext()) {
                                                    val subName = reader.nextName()
                                                    when (subName) {
                                                        "id" -> s_id = reader.nextString()
                                                        "title" -> s_title = reader.nextString()
                                                        "artist" -> s_artist = reader.nextString()
                                                        "coverUrl" -> {
                                                            if (reader.peek() != android.util.JsonToken.NULL) {
                                                                s_coverUrl = reader.nextString()
                                                            } else {
                                                                reader.nextNull()
                                                            }
                                                        }
                                                        "audioUrl" -> {
                                                            if (reader.peek() != android.util.JsonToken.NULL) {
                                                                s_audioUrl = reader.nextString()
                                                            } else {
                                                                reader.nextNull()
                                                            }
                                                        }
                                                        "genre" -> {
                                                            if (reader.peek() != android.util.JsonToken.NULL) {
                                                                s_genre = reader.nextString()
                                                            } else {
                                                                reader.nextNull()
                                                            }
                                                        }
                                                        else -> reader.skipValue()
                                                    }
                                                }
                                                reader.endObject()
                                                if (s_id.isNotBlank() && s_title.isNotBlank()) {
                                                    p_songs.add(Song(
                                                        id = s_id,
                                                        title = s_title,
                                                        artist = s_artist,
                                                        coverUrl = s_coverUrl,
                                                        audioUrl = s_audioUrl,
                                                        genre = s_genre
                                                    ))
                                                }
                                            } else {
                                                reader.skipValue()
                                            }
                                        }
                                        reader.endArray()
                                    } else {
                                        reader.skipValue()
                                    }
                                }
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                        if (p_id.isNotBlank() && p_name.isNotBlank()) {
                            playlistsList.add(Playlist(
                                id = p_id,
                                name = p_name,
                                coverUrl = p_coverUrl,
                                songs = p_songs
                            ))
                        }
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endArray()
            }
        } catch (e: Exception) {
            android.util.Log.e("HomeViewModel", "Error parsing playlists from stream", e)
        }
        return playlistsList
    }
}
