/*
 * Builds the app's home screen and switches it between three views: search mode, the detail of the
 * playlist currently playing, and the regular feed. Its inputs are StateFlows from HomeViewModel
 * and PlayerViewModel, which it collects into Compose state and passes down to child screens. User
 * actions either call view-model setters or flip local `show…` flags. Those flags open dialogs
 * that are composed before the main Column, so they layer over it. Every artist entry point (feed,
 * search, notifications, popup, deep link) writes the same pair of values, selectedArtistBioName
 * and showArtistBioDialog, so one ArtistBioDialog serves all of them.
 */
package com.example.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardVoice
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.example.ui.PlayerViewModel
import com.example.ui.playlist.PlaylistDetailScreen
import java.util.Calendar

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    viewModel: HomeViewModel = androidx.lifecycle.viewmodel.compose.viewModel(),
    playerViewModel: PlayerViewModel,
    onSongPlay: () -> Unit = {}
) {
    // `songs` is the filtered list and feeds the feed's featured section and the artist dialog;
    // `allSongs` is the unfiltered list and is the one checked to decide whether the catalog still
    // needs loading.
    val songs by viewModel.filteredSongs.collectAsState()
    val allSongs by viewModel.songs.collectAsState()
    val playlists by viewModel.playlists.collectAsState()
    val genres by viewModel.genres.collectAsState()
    val selectedGenre by viewModel.selectedGenre.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()

    // Load the catalog once if nothing is loaded or loading yet
    LaunchedEffect(Unit) {
        // The state is read when the effect starts, not captured at declaration. Because the key
        // is Unit, the effect runs again only if HomeScreen leaves and re-enters composition, and
        // the check then stops a second fetch when songs are already present.
        if (allSongs.isEmpty() && !isLoading) {
            viewModel.fetchData()
        }
    }
    
    // Search and Filter States
    val searchResults by viewModel.searchResultsFlow.collectAsState()
    val catalogPlaylists by viewModel.catalogPlaylists.collectAsState()
    val catalogArtists by viewModel.catalogArtists.collectAsState()
    val catalogPodcasts by viewModel.catalogPodcasts.collectAsState()
    val catalogRadios by viewModel.catalogRadios.collectAsState()
    
    val isSearching by viewModel.isSearching.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val filterGenre by viewModel.filterGenre.collectAsState()
    val filterDuration by viewModel.filterDuration.collectAsState()
    val filterField by viewModel.filterField.collectAsState()
    val filterSort by viewModel.filterSort.collectAsState()
    val onlyOffline by viewModel.onlyOffline.collectAsState()

    // Keep the viewmodel state synced with downloaded songs
    val context = androidx.compose.ui.platform.LocalContext.current
    // Keyed on context, so the manager is looked up again only if the context changes.
    val offlineManager = remember(context) { com.example.ui.OfflineMusicManager.getInstance(context) }
    val downloadedSongsIds by offlineManager.downloadedSongs.collectAsState()
    // Keyed on the downloaded-ID value itself, so the effect restarts and pushes the new value
    // into the view model each time the manager emits a different one.
    LaunchedEffect(downloadedSongsIds) {
        viewModel.updateDownloadedSongIds(downloadedSongsIds)
    }
    var showVoiceSearch by remember { mutableStateOf(false) }
    var showAdvancedFilters by remember { mutableStateOf(false) }

    // Helper to resolve clean/pretty user greeting name
    val sharedPref = remember(context) { context.getSharedPreferences("app_prefs", android.content.Context.MODE_PRIVATE) }
    // Remembered per context so the ID is not re-read on every recomposition.
    val deviceId = remember(context) { com.example.utils.DeviceIdHelper.getDeviceId(context) }
    // A local function so that the initial value and the change listener compute the name the same
    // way. Missing keys become empty strings before being passed, with the device ID, to the
    // helper.
    fun resolveDisplayName(): String {
        val rawName = sharedPref.getString("user_name", "") ?: ""
        val emailStr = sharedPref.getString("user_email", "") ?: ""
        val codigoStr = sharedPref.getString("user_codigo", "") ?: ""
        return com.example.utils.UserDisplayNameHelper.getCleanDisplayName(rawName, emailStr, codigoStr, deviceId)
    }
    // No remember key: the initial name is computed once, and later changes arrive only through
    // the preference listener.
    var userName by remember { mutableStateOf(resolveDisplayName()) }
    // Registers on entering composition and unregisters on dispose or on a context change.
    // SharedPreferences holds listeners weakly, so the onDispose closure's reference to `listener`
    // is what keeps it reachable while the screen is shown.
    DisposableEffect(context) {
        val listener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "user_codigo" || key == "user_name" || key == "user_email") {
                userName = resolveDisplayName()
            }
        }
        sharedPref.registerOnSharedPreferenceChangeListener(listener)
        onDispose {
            sharedPref.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }
 
    // Time-based greeting
    val greeting = remember {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        when (hour) {
            in 0..11 -> "Bom dia"
            in 12..17 -> "Boa tarde"
            else -> "Boa noite"
        }
    }
 
    // A non-null value replaces the feed with PlaylistDetailScreen further down.
    val currentPlayingPlaylist by playerViewModel.currentPlayingPlaylist.collectAsState()
    val recentlyPlayed by playerViewModel.recentlyPlayed.collectAsState()
    val favoriteSongIds by playerViewModel.favoriteSongIds.collectAsState()
    var showProfileScreen by remember { mutableStateOf(false) }
    var showReferralScreen by remember { mutableStateOf(false) }
    var showListeningStats by remember { mutableStateOf(false) }
    var showNotificationsDialog by remember { mutableStateOf(false) }
    var showMusicAlarmScreen by remember { mutableStateOf(false) }
    var showArtistBioDialog by remember { mutableStateOf(false) }
    // Always set together with showArtistBioDialog; the dialog renders only when the flag is true
    // and this name is non-blank.
    var selectedArtistBioName by remember { mutableStateOf<String?>(null) }
 
    val notifications by viewModel.notifications.collectAsState()
    val unreadNotificationCount by viewModel.unreadNotificationCount.collectAsState()

    // Handle external artist deep-link triggers dynamically in real-time
    val pendingArtistDeepLink = com.example.utils.ArtistDeepLinkManager.pendingArtistIdOrName
    // The effect is keyed on the pending value, so each new target restarts it.
    LaunchedEffect(pendingArtistDeepLink.value) {
        val targetArtist = pendingArtistDeepLink.value
        // Resetting to null after consuming the target means the same artist sent twice in a row
        // still registers as a change: "X", then null, then "X". The restart caused by the reset
        // finds null and does nothing.
        if (!targetArtist.isNullOrBlank()) {
            // Reset state to complete action immediately
            com.example.utils.ArtistDeepLinkManager.pendingArtistIdOrName.value = null
            
            selectedArtistBioName = targetArtist
            showArtistBioDialog = true
        }
    }

    if (showReferralScreen) {
        // usePlatformDefaultWidth = false lets the referral screen size itself instead of using
        // the platform's default dialog width.
        androidx.compose.ui.window.Dialog(
            onDismissRequest = { showReferralScreen = false },
            properties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false)
        ) {
            com.example.ui.referral.ReferralScreen(
                onBack = { showReferralScreen = false }
            )
        }
    }
    if (showNotificationsDialog) {
        // Read state and unread count come from the view model. The dialog only forwards clicks,
        // refreshes and mark-as-read requests back to it.
        com.example.ui.home.NotificationFloatingDialog(
            notifications = notifications,
            unreadCount = unreadNotificationCount,
            onDismiss = { showNotificationsDialog = false },
            onMarkAllAsRead = { viewModel.markAllNotificationsAsRead() },
            onNotificationClick = { viewModel.markNotificationAsRead(it) },
            onRefresh = { viewModel.fetchNotifications() },
            onArtistClick = { artistName ->
                selectedArtistBioName = artistName
                showArtistBioDialog = true
            }
        )
    }
    // A popup notice (isPopup) shows once, as it arrives
    NotificationPopupHost(viewModel, onArtistClick = { artistName ->
        selectedArtistBioName = artistName
        showArtistBioDialog = true
    })
    if (showListeningStats) {
        com.example.ui.stats.ListeningStatsDialog(onDismiss = { showListeningStats = false })
    }
    if (showMusicAlarmScreen) {
        androidx.compose.ui.window.Dialog(
            onDismissRequest = { showMusicAlarmScreen = false },
            properties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // The PlaylistViewModel is obtained through viewModel() when this dialog content
            // composes, alongside the same HomeViewModel the screen uses.
            com.example.ui.alarm.MusicAlarmScreen(
                viewModel = viewModel,
                playlistViewModel = androidx.lifecycle.viewmodel.compose.viewModel<com.example.ui.playlist.PlaylistViewModel>(),
                onBack = { showMusicAlarmScreen = false }
            )
        }
    }
    // The null/blank check is what makes the `!!` below hold. The dialog receives the filtered
    // `songs`, not the full catalog.
    if (showArtistBioDialog && !selectedArtistBioName.isNullOrBlank()) {
        com.example.ui.artist.ArtistBioDialog(
            artistName = selectedArtistBioName!!,
            songs = songs,
            playerViewModel = playerViewModel,
            onSongPlay = { onSongPlay() },
            onDismiss = { showArtistBioDialog = false }
        )
    }
    if (showProfileScreen) {
        com.example.ui.ProfileScreen(
            playerViewModel = playerViewModel,
            onDismiss = { showProfileScreen = false }
        )
    }

    if (showVoiceSearch) {
        // Search mode is turned on before the query is set, so a spoken query opens the search
        // view already filled in.
        VoiceSearchDialog(
            onResult = { spokenQuery -> 
                viewModel.setSearching(true)
                viewModel.setSearchQuery(spokenQuery)
            },
            onDismiss = { showVoiceSearch = false }
        )
    }

    if (showAdvancedFilters) {
        // The dialog is seeded with the current filter values. onApply writes all five back
        // through separate setters, and onReset delegates clearing to the view model. Closing
        // happens only through onDismiss, which clears the local flag.
        AdvancedFiltersDialog(
            genres = genres,
            initialCriterion = filterField,
            initialGenre = filterGenre,
            initialDuration = filterDuration,
            initialSort = filterSort,
            initialOffline = onlyOffline,
            onApply = { criterion, genre, duration, sort, offline ->
                viewModel.setFilterField(criterion)
                viewModel.setFilterGenre(genre)
                viewModel.setFilterDuration(duration)
                viewModel.setFilterSort(sort)
                viewModel.setOnlyOffline(offline)
            },
            onReset = {
                viewModel.clearAdvancedFilters()
            },
            onDismiss = { showAdvancedFilters = false }
        )
    }

    // The top level branches first on isSearching, then on whether a playlist is currently
    // playing; only one of the three views is shown at a time.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // 1. Unified Search & Explorer Mode Banner
        if (isSearching) {
            // In search mode the app bar itself becomes the query field, and every keystroke goes
            // straight to setSearchQuery.
            TopAppBar(
                title = {
                    TextField(
                        value = searchQuery,
                        onValueChange = { viewModel.setSearchQuery(it) },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { 
                            val placeholderText = when (filterField.uppercase()) {
                                "GENERO", "GENEROS", "G\u00caNERO", "G\u00caNEROS" -> "Pesquisar por g\u00eanero musical..."
                                "MUSICA", "MUSICAS", "M\u00daSICA", "M\u00daSICAS", "TITULO" -> "Pesquisar por t\u00edtulo da m\u00fasica..."
                                "ARTISTA", "ARTISTAS" -> "Pesquisar pelo nome do artista..."
                                "ALBUM", "ALBUNS", "\u00c1LBUM", "\u00c1LBUNS" -> "Pesquisar por nome do \u00e1lbum..."
                                else -> "Pesquisar m\u00fasicas, artistas, \u00e1lbuns..."
                            }
                            Text(placeholderText, fontSize = 14.sp, overflow = TextOverflow.Ellipsis, maxLines = 1) 
                        },
                        singleLine = true,
                        colors = TextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedContainerColor = Color.Transparent,
                            unfocusedContainerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        )
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { 
                        viewModel.setSearching(false)
                        viewModel.setSearchQuery("")
                    }) {
                        // Leaving search also clears the query, so reopening search starts empty.
                        Icon(Icons.Filled.ArrowBack, "Voltar", tint = Color.White)
                    }
                },
                actions = {
                    IconButton(onClick = { showVoiceSearch = true }) {
                        Icon(Icons.Filled.KeyboardVoice, "Busca por Voz")
                    }
                    IconButton(onClick = { showAdvancedFilters = true }) {
                        // This is a direct call during composition rather than a collected flow.
                        // When it is true, the badge always shows "1", whatever the number of
                        // active filters.
                        if (viewModel.hasActiveAdvancedFilters()) {
                            BadgedBox(
                                badge = {
                                    Badge(containerColor = Color(0xFFEF4444)) { Text("1") }
                                }
                            ) {
                                Icon(Icons.Filled.Tune, "Filtros Avan\u00e7ados", tint = Color.White)
                            }
                        } else {
                            Icon(Icons.Filled.Tune, "Filtros Avan\u00e7ados", tint = Color.White)
                        }
                    }
                    if (searchQuery.isNotEmpty()) {
                        // The clear button is shown only while there is text to clear, and it
                        // stays in search mode.
                        IconButton(onClick = { viewModel.setSearchQuery("") }) {
                            Icon(Icons.Filled.Close, "Limpar", tint = Color.White)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF0C0B14))
            )
            
            // The results and every current filter value are passed explicitly, so the search
            // content renders from the same state the top bar edits.
            com.example.ui.home.HomeSearchContent(
                viewModel = viewModel,
                playerViewModel = playerViewModel,
                searchResults = searchResults,
                searchQuery = searchQuery,
                filterField = filterField,
                filterGenre = filterGenre,
                filterDuration = filterDuration,
                filterSort = filterSort,
                onlyOffline = onlyOffline,
                favoriteSongIds = favoriteSongIds,
                onSongPlay = onSongPlay,
                onArtistClick = { artistName ->
                    selectedArtistBioName = artistName
                    showArtistBioDialog = true
                }
            )
        } else {
            // 2. Regular Feed or Playlist Explorer
            if (currentPlayingPlaylist != null) {
                // The detail screen takes over the feed area while the player reports a current
                // playlist. Back clears that playlist in the player view model, which brings the
                // feed back.
                PlaylistDetailScreen(
                    playlist = currentPlayingPlaylist!!,
                    playerViewModel = playerViewModel,
                    onBack = { playerViewModel.clearCurrentPlayingPlaylist() },
                    onSongPlay = onSongPlay
                )
            } else {
                // The feed receives both the full and the filtered song lists plus callbacks. Each
                // callback only sets one of the local flags above, which opens the matching dialog
                // on the next composition.
                com.example.ui.home.HomeFeedContent(
                    viewModel = viewModel,
                    playerViewModel = playerViewModel,
                    allSongs = allSongs,
                    featuredSongs = songs,
                    playlists = playlists,
                    catalogPlaylists = catalogPlaylists,
                    catalogArtists = catalogArtists,
                    catalogPodcasts = catalogPodcasts,
                    catalogRadios = catalogRadios,
                    genres = genres,
                    selectedGenre = selectedGenre,
                    isLoading = isLoading,
                    errorMessage = errorMessage,
                    favoriteSongIds = favoriteSongIds,
                    recentlyPlayed = recentlyPlayed,
                    userName = userName,
                    greeting = greeting,
                    unreadCount = unreadNotificationCount,
                    onSongPlay = onSongPlay,
                    onOpenNotifications = { showNotificationsDialog = true },
                    onOpenProfile = { showProfileScreen = true },
                    onOpenAlarm = { showMusicAlarmScreen = true },
                    onOpenStats = { showListeningStats = true },
                    onOpenFilters = { showAdvancedFilters = true },
                    onArtistClick = { artistName ->
                        selectedArtistBioName = artistName
                        showArtistBioDialog = true
                    },
                    onOpenReferral = { showReferralScreen = true }
                )
            }
        }
    }
}
