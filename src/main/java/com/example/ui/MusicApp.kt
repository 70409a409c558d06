/*
 * The app root moves through AppStage: the splash decides between login and home from two
 * preferences, login and registration move to home on success, and a preference listener sends a
 * running home back to login when the session ends. Outside registration, back opens a dialog that
 * finishes the Activity. HomeStage builds the signed-in screen: it starts the account check and
 * catalog fetch, shows the home with the offline banner and mini player, opens the full player
 * from three sources, and layers the account overlays, the e-mail prompt, the referral bonus and
 * the coupon dialog. The PlayerViewModel is created at the root and passed down, so every stage
 * uses the same instance.
 */
package com.example.ui

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.artist.ArtistBioDialog
import com.example.ui.artist.ArtistDeepLinkHost
import com.example.ui.home.HomeScreen
import com.example.ui.home.HomeViewModel
import com.example.ui.tools.LyricsClipBookmarkTools
import com.example.ui.tools.PlayerToolSheets
import com.example.ui.update.AppUpdateChecker
import com.example.utils.AccountBlockManager
import com.example.utils.ReferralManager
import kotlinx.coroutines.launch

/** The stages of MusicApp after the splash. */
enum class AppStage { SPLASH, LOGIN, REGISTER, HOME }

/**
 * The app's root: the splash, then login (or registration) or the signed-in home; back on the
 * first stage asks before closing the app. A session that ends (logout, or a 401 that renewal
 * can't fix) returns to login.
 */
@Composable
fun MusicApp(showPlayerRequest: MutableState<Boolean> = remember { mutableStateOf(false) }) {
    val context = LocalContext.current
    // Created at the root, so the player keeps its instance across stage changes; initializePlayer
    // runs once when the root enters composition.
    val playerViewModel: PlayerViewModel = viewModel()
    LaunchedEffect(Unit) { playerViewModel.initializePlayer(context) }
    val sharedPref = remember { context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE) }
    // Signed in needs both is_logged_in true and explicitly_logged_out not true; either preference
    // alone is not enough.
    fun isSignedIn() = sharedPref.getBoolean("is_logged_in", false) && !sharedPref.getBoolean("explicitly_logged_out", false)

    var stage by remember { mutableStateOf(AppStage.SPLASH) }
    var showExitDialog by remember { mutableStateOf(false) }

    // The listener reacts only to the two session keys and only while on HOME. A logout written
    // from anywhere therefore returns the root to login, and other stages are left alone. The
    // effect's required dispose result comes from sharedPrefsListenerDisposer.
    DisposableEffect(sharedPref) {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if ((key == "is_logged_in" || key == "explicitly_logged_out") && stage == AppStage.HOME && !isSignedIn()) {
                stage = AppStage.LOGIN
            }
        }
        sharedPref.registerOnSharedPreferenceChangeListener(listener)
        sharedPrefsListenerDisposer(sharedPref, listener)
    }

    when (stage) {
        // The destination is read at timeout, so a sign-in state written during the splash is
        // honoured.
        AppStage.SPLASH -> SplashScreen(onTimeout = { stage = if (isSignedIn()) AppStage.HOME else AppStage.LOGIN })
        AppStage.LOGIN -> LoginScreen(onLoginSuccess = { stage = AppStage.HOME }, onCreateAccount = { stage = AppStage.REGISTER })
        AppStage.REGISTER -> {
            // Back in registration returns to login. The exit handler further down is not composed
            // in this stage, so it cannot take this back press.
            BackHandler { stage = AppStage.LOGIN }
            WelcomeScreen(onLoginSuccess = { stage = AppStage.HOME }, onBack = { stage = AppStage.LOGIN })
        }
        AppStage.HOME -> HomeStage(playerViewModel, showPlayerRequest)
    }
    // While the splash shows there is no back handler and no exit dialog.
    if (stage == AppStage.SPLASH) return

    if (stage != AppStage.REGISTER) BackHandler { showExitDialog = true }
    if (showExitDialog) {
        // Confirming finishes the app only when the context is an Activity; otherwise the button
        // does nothing.
        AlertDialog(
            onDismissRequest = { showExitDialog = false },
            icon = ComposableSingletonsMusicAppKt.exitDialogIcon,
            title = ComposableSingletonsMusicAppKt.exitDialogTitle,
            text = ComposableSingletonsMusicAppKt.exitDialogText,
            containerColor = Color(0xFF1E1B2E),
            confirmButton = {
                Button(
                    onClick = { (context as? Activity)?.finish() },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444)),
                    content = ComposableSingletonsMusicAppKt.exitConfirmLabel
                )
            },
            dismissButton = {
                TextButton(onClick = { showExitDialog = false }, content = ComposableSingletonsMusicAppKt.exitCancelLabel)
            }
        )
    }
}

/**
 * The signed-in stage: the account check and catalog fetch, the home with the offline banner and
 * the mini player, the full player (opened by the mini player, openPlayerEvent or MainActivity's
 * show_player request), the account overlays and the referral bonus dialog.
 */
@Composable
private fun HomeStage(playerViewModel: PlayerViewModel, showPlayerRequest: MutableState<Boolean>) {
    val context = LocalContext.current
    val homeViewModel: HomeViewModel = viewModel()
    // Keyed on Unit, so the account check and fetch run once each time the home stage enters
    // composition.
    LaunchedEffect(Unit) { checkAccountAndFetch(context, playerViewModel, homeViewModel) }
    val showFullPlayer = remember { mutableStateOf(false) }
    LaunchedEffect(playerViewModel) { playerViewModel.openPlayerEvent.collect(showFullPlayerCollector<Unit>(showFullPlayer)) }
    // Keyed on the external request: a true opens the player and is reset to false at once, so one
    // request is handled once and a later true triggers again.
    LaunchedEffect(showPlayerRequest.value) {
        if (showPlayerRequest.value) {
            setShowFullPlayer(showFullPlayer, true)
            showPlayerRequest.value = false
        }
    }
    val offlineMode by remember { OfflineMusicManager.getInstance(context) }.isOfflineModeEnabled.collectAsState()
    val allSongs by homeViewModel.songs.collectAsState()
    val bonus by ReferralManager.bonusDialogDetails
    val isBlocked by AccountBlockManager.isAccountBlocked.collectAsState()
    val isExpired by AccountBlockManager.isPlanExpired.collectAsState()
    val blockedMessage by AccountBlockManager.blockedMessage.collectAsState()
    val expiredMessage by AccountBlockManager.expiredMessage.collectAsState()
    var showCouponDialog by remember { mutableStateOf(false) }

    // The first catalog sync: its progress shows in the feed; once done it is marked in app_prefs.
    val sharedPref = remember { context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE) }
    val isInitialSyncing = homeViewModel.isInitialSyncing.collectAsState()
    val syncProgress = homeViewModel.syncProgress.collectAsState()
    // The flag starts from first_sync_completed. The effect reruns on each change of the syncing
    // flag or the progress, and only until the flag turns true.
    val firstSyncCompleted = remember { mutableStateOf(sharedPref.getBoolean("first_sync_completed", false)) }
    LaunchedEffect(isInitialSyncing.value, syncProgress.value) {
        if (!firstSyncCompleted.value) markFirstSyncCompleted(sharedPref, isInitialSyncing, syncProgress, firstSyncCompleted)
    }
    var artistBio by remember { mutableStateOf<String?>(null) }
    val openPlayer = { setShowFullPlayer(showFullPlayer, true) }

    Column(modifier = Modifier.fillMaxSize().background(Color(0xFF0C0B14))) {
        AnimatedVisibility(visible = offlineMode, content = ComposableSingletonsMusicAppKt.offlineBanner)
        // weight(1f) gives the home all the height left between the offline banner and the mini
        // player.
        Box(modifier = Modifier.weight(1f)) { HomeScreen(homeViewModel, playerViewModel, onSongPlay = openPlayer) }
        MiniPlayer(playerViewModel, onOpen = openPlayer)
    }
    // Drawn after the column, so the full player covers the home. Both tool composables are
    // composed with the same toolId; which one draws for a given id is decided inside them.
    if (showFullPlayer.value) {
        FullPlayerScreen(playerViewModel, allSongs, onClose = { setShowFullPlayer(showFullPlayer, false) }, toolContent = { toolId, close ->
            LyricsClipBookmarkTools(toolId, playerViewModel, close)
            PlayerToolSheets(toolId, playerViewModel, allSongs, onArtistBio = { artistBio = it }, onClose = close)
        })
    }
    // The bio dialog lists songs whose artist equals the name ignoring case, so "abba" matches
    // "ABBA".
    artistBio?.let { name ->
        ArtistBioDialog(name, allSongs.filter { it.artist.equals(name, ignoreCase = true) }, playerViewModel, onSongPlay = openPlayer, onDismiss = { artistBio = null })
    }
    ArtistDeepLinkHost(allSongs, playerViewModel, onSongPlay = openPlayer)
    AppUpdateChecker(isLoggedIn = true)

    // A blocked account wins over an expired plan, and its overlay has no coupon button.
    when {
        isBlocked -> AccountStatusOverlay("Conta bloqueada", blockedMessage, onLogout = { AccountBlockManager.unblockAndLogout(context) })
        isExpired -> AccountStatusOverlay(
            "Plano expirado", expiredMessage,
            onLogout = { AccountBlockManager.logoutAndClear(context) },
            onActivateCoupon = { showCouponDialog = true }
        )
    }
    // A signed-in account with no e-mail (login by code alone) is asked for one.
    var askEmail by remember { mutableStateOf(sharedPref.getString("user_email", null).isNullOrBlank()) }
    // askEmail is read from user_email once, when it is first remembered. Closing the dialog by
    // any path clears it only while HomeStage stays composed, and the prompt waits while an
    // account overlay shows.
    if (askEmail && !isBlocked && !isExpired) EmailCaptureDialog(onDone = { askEmail = false })
    bonus?.let { ReferralBonusDialog(it, onDismiss = { ReferralManager.dismissBonus() }) }
    if (showCouponDialog) {
        // After an activation the dialog closes, the expired flag is reset and the catalog is
        // fetched again.
        CouponActivationDialog(
            onDismiss = { showCouponDialog = false },
            onActivated = { _, _ ->
                showCouponDialog = false
                AccountBlockManager.resetPlanExpired(context)
                homeViewModel.fetchData()
            }
        )
    }
}

/** Asks a signed-in user for an e-mail and saves it (saveRegisteredEmail). */
@Composable
private fun EmailCaptureDialog(onDone: () -> Unit) {
    // Save is enabled only for text containing "@" while no save runs. The loading flag is handed
    // to saveRegisteredEmail, and this dialog never clears it itself.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDone,
        title = { Text("Cadastre seu e-mail") },
        text = { OutlinedTextField(value = email, onValueChange = { email = it }, label = { Text("E-mail") }, singleLine = true) },
        confirmButton = {
            Button(
                onClick = {
                    isLoading.value = true
                    scope.launch { saveRegisteredEmail(context, email.trim(), { onDone() }, isLoading) }
                },
                enabled = email.contains("@") && !isLoading.value
            ) { Text("Salvar") }
        },
        dismissButton = { TextButton(onClick = onDone) { Text("Agora não") } }
    )
}
