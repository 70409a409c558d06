/*
 * Launches MainActivity with values written to the "app_prefs" shared preferences beforehand and
 * checks what Compose shows on start: a greeting built from the saved user name, and a saved crash
 * shown on one launch but not the next. The playback service is bound before each test.
 */
package com.example

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val prefs = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    @Before
    fun bindService() = TestHost.bindPlaybackService()

    /** Runs what the closed activity left on the main looper: dropped, it leaves Compose without frames in the next test. */
    @After
    fun settle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun startShowsTheSplashGreetingOfTheSavedUser() {
        // commit() writes synchronously, so the name is stored before the activity reads it on
        // launch.
        prefs.edit().putString("user_name", "maria souza").commit()
        // The clock is held so the splash stays on screen; one frame is advanced by hand after
        // launch.
        compose.mainClock.autoAdvance = false
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.advanceTimeByFrame()
            // The saved "maria souza" is shown as "Maria Souza", with each word capitalised.
            compose.onNodeWithText("Bem-vindo, Maria Souza!", substring = true).assertExists()
        }
    }

    @Test
    fun savedCrashIsShownByTheCrashViewerOnce() {
        prefs.edit().putString("last_crash", "java.lang.IllegalStateException: boom").commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("IllegalStateException: boom", substring = true).assertExists()
        }
        // A second launch with nothing written in between must not show the crash again, so the
        // first showing has to use it up.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("IllegalStateException: boom", substring = true).assertDoesNotExist()
        }
    }
}
