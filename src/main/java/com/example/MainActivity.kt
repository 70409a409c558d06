/*
 * Hosts the app's Compose UI. onCreate sets up account blocking, handles the launch intent and
 * starts the usage heartbeat, then shows either the last crash trace or MusicApp inside the saved
 * theme. Launch intents and new intents both go through handleLaunchIntent, which can raise
 * showPlayerRequest, and the system's picture-in-picture callback writes isInPipMode. Both are
 * Compose states that the content reads, so writing either one recomposes it. The activity-scoped
 * PlayerViewModel feeds the PiP player and has its state saved on every stop.
 */
package com.example

import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Rational
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import com.example.ui.CrashViewer
import com.example.ui.MusicApp
import com.example.ui.PlayerViewModel
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.tools.PipPlayer
import com.example.ui.theme.ThemeManager
import com.example.utils.AccountBlockManager
import com.example.utils.ArtistDeepLinkManager
import com.example.utils.ReferralManager
import com.example.utils.UsageAnalyticsManager

/**
 * The launcher activity: the saved theme around MusicApp, or the crash viewer when the last run
 * crashed (MusicApplication saves the trace as "last_crash", shown once).
 */
class MainActivity : ComponentActivity() {

    /**
     * Scoped to the activity, so the same instance survives rotation and is the one PipPlayer
     * shows and onStop saves.
     */
    private val playerViewModel: PlayerViewModel by viewModels()

    /** Set by the launch or a new intent's "show_player" extra; MusicApp opens the full player. */
    private val showPlayerRequest = mutableStateOf(false)

    /** True while in picture-in-picture (the player tool "Mini Player"); the content then shows [PipPlayer]. */
    val isInPipMode = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AccountBlockManager.init(this)
        handleLaunchIntent(intent)
        UsageAnalyticsManager.startHeartbeatLoop(applicationContext)

        val prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // The trace is read into a local and removed at once, so this launch shows it while the
        // next launch finds no key and opens MusicApp.
        val lastCrash = prefs.getString("last_crash", null)
        if (lastCrash != null) prefs.edit().remove("last_crash").apply()
        val themeManager = ThemeManager.getInstance(this)

        setContent {
            val theme by themeManager.currentTheme.collectAsState()
            val dynamicColor by themeManager.useDynamicColor.collectAsState()
            MyApplicationTheme(themeOption = theme, useDynamicColor = dynamicColor) {
                // When there is a crash trace, MusicApp is not composed at all for this activity
                // instance.
                if (lastCrash != null) {
                    CrashViewer(lastCrash)
                } else {
                    MusicApp(showPlayerRequest = showPlayerRequest)
                    if (isInPipMode.value) PipPlayer(playerViewModel)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later getIntent calls see this one rather than the launch
        // intent.
        setIntent(intent)
        handleLaunchIntent(intent)
    }

    private fun handleLaunchIntent(intent: Intent?) {
        ReferralManager.handleIntent(intent, this)
        ArtistDeepLinkManager.handleIntent(intent)
        // This only ever sets true: a missing extra or a null intent leaves the current value as
        // it is.
        if (intent?.getBooleanExtra("show_player", false) == true) showPlayerRequest.value = true
    }

    /** Enters picture-in-picture in a square window. */
    fun enterPipMode() {
        enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(Rational(1, 1)).build())
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        isInPipMode.value = isInPictureInPictureMode
    }

    override fun onStop() {
        super.onStop()
        playerViewModel.savePlayerState()
    }
}
