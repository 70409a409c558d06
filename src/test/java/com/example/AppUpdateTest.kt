package com.example

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.PlayerViewModel
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.api.AppUpdateData
import com.example.ui.update.AppUpdateChecker
import com.example.ui.update.isUpdateAvailable
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app update: the checker's dialog against the stand-in's newer version, and its rules. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The preferences the checker writes; installed_version in them separates a completed
     * hand-over from a failed download.
     */
    private val updatePrefs = app.getSharedPreferences("AppUpdatePrefs", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        TestHost.startServer()
        TestHost.resetApp()
        TestHost.signIn("UPDATE-1")
    }

    /** Also runs what the closed activity left on the main looper: dropped, it leaves Compose without frames in the next test. */
    @After
    fun tearDown() {
        TestHost.clearScripts()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** MainActivity showing the checker in place of MusicApp, with the player connected as MusicApp does. */
    private fun hostChecker(): ActivityScenario<MainActivity> {
        // Bound before launch, because the player set up in the content below connects to
        // PlaybackService.
        TestHost.bindPlaybackService()
        return ActivityScenario.launch(MainActivity::class.java).also {
            it.onActivity { a ->
                a.setContent {
                    val player: PlayerViewModel = viewModel()
                    LaunchedEffect(Unit) { player.initializePlayer(a) }
                    AppUpdateChecker(isLoggedIn = true)
                }
            }
        }
    }

    /**
     * A substring match finds text such as "v3.0.1" inside a longer label.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /**
     * On timeout, prints every node before rethrowing, so the log shows the screen that failed.
     */
    private fun waitFor(text: String) = try { compose.waitUntil(15_000) { shown(text) } } catch (e: Throwable) { dumpAll(); throw e }

    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /**
     * An empty substring matches every node that carries text, so this prints them all from the
     * unmerged tree.
     */
    private fun dumpAll() { compose.onAllNodes(androidx.compose.ui.test.hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes().forEach { println("DEBUG node " + it.config.toString()) } }

    @Test
    fun updateDialogOffersTheNewerVersionDownloadsItAndHandsItToTheInstaller() {
        hostChecker().use {
            waitFor("Nova Versão Disponível")
            waitFor("v3.0.1")
            click("Atualizar")
            // The hand-over to the installer runs on the main looper, which only idling runs here.
            compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); updatePrefs.getString("installed_version", null) == "3.0.1" }
            // Read only after installed_version was written, so the installer intent has already
            // been recorded.
            val install = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            // The APK is handed over through a content URI, not a file path.
            assertEquals("content", install.data!!.scheme)
            val apk = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "upmusic-latest.apk")
            assertEquals(File("stubs/data/app-update.apk").length(), apk.length())
        }
    }

    @Test
    fun networkErrorEndsTheDownloadWithItsMessage() {
        // The check itself succeeds, but the download URL points at loopback port 1, where the
        // test expects the connection to fail.
        TestHost.script("api/app/check-update", 200, """{"success":true,"version":"3.0.1","version_code":30001,"download_url":"http://127.0.0.1:1/app.apk"}""")
        hostChecker().use {
            waitFor("Nova Versão Disponível")
            click("Atualizar")
            waitFor("Falha no download:")
            // After the failure the button is still offered, and no version is recorded as
            // installed.
            assertTrue(shown("Atualizar"))
            assertEquals(null, updatePrefs.getString("installed_version", null))
        }
    }

    @Test
    fun dismissedOptionalUpdateStaysHiddenAfterRestart() {
        hostChecker().use {
            waitFor("Nova Versão Disponível")
            click("Agora não")
            compose.waitUntil(5_000) { !shown("Nova Versão Disponível") }
        }
        // A second launch reuses the same preferences, which is how this test stands in for a
        // restart.
        hostChecker().use {
            // runCatching turns a timeout into failure, so the dialog must not appear within three
            // seconds.
            assertFalse(runCatching { compose.waitUntil(3_000) { shown("Nova Versão Disponível") } }.isSuccess)
        }
    }

    @Test
    fun versionComparison() {
        // The "v" prefix is ignored, and parts compare as numbers, so 10 beats 9.
        assertTrue(AppUpdateData.isNewerVersion("3.0.1", "3.0"))
        assertTrue(AppUpdateData.isNewerVersion("v1.10", "1.9.9"))
        // Checked both ways: a trailing zero part makes neither version newer.
        assertFalse(AppUpdateData.isNewerVersion("1.0.7.0", "1.0.7"))
        assertFalse(AppUpdateData.isNewerVersion("1.0.7", "1.0.7.0"))
        // The code a self-update saves when the server names none keeps the versions in order.
        fun code(version: String) = AppUpdateData(version = version).getResolvedVersionCode()
        // The code is derived from the name, and it must rank 2.0.0 above 1.10.0, so parts are not
        // compared as text.
        assertTrue(code("2.0") > code("1.9.9"))
        assertTrue(code("2.0.0") > code("1.10.0"))
        // A higher code wins over the name; an explicit "no update" flag wins over both.
        assertTrue(isUpdateAvailable(AppUpdateData(version = "3.0", version_code = 30100), "3.0", 30000))
        assertFalse(isUpdateAvailable(AppUpdateData(version = "9.0", has_update = false), "3.0", 30000))
        // Same name and same code give false even with update_available set.
        assertFalse(isUpdateAvailable(AppUpdateData(version = "3.0", version_code = 30000, update_available = true), "3.0", 30000))
    }

    @Test
    fun mandatoryUpdateRules() {
        // Either force_update or obrigatoria makes an update mandatory; obrigatoria counts as
        // either the number 1.0 or the string "1".
        assertTrue(AppUpdateData(force_update = true).isMandatoryUpdate("3.0"))
        assertTrue(AppUpdateData(obrigatoria = 1.0).isMandatoryUpdate("3.0"))
        assertTrue(AppUpdateData(obrigatoria = "1").isMandatoryUpdate("3.0"))
        // A truthy word such as "sim" is not accepted.
        assertFalse(AppUpdateData(obrigatoria = "sim").isMandatoryUpdate("3.0"))
        // A minimum version above the current one forces the update; an equal minimum does not,
        // and an unknown current version never triggers this rule.
        assertTrue(AppUpdateData(min_supported_version = "3.1").isMandatoryUpdate("3.0"))
        assertFalse(AppUpdateData(min_supported_version = "3.0").isMandatoryUpdate("3.0"))
        assertFalse(AppUpdateData(min_supported_version = "3.1").isMandatoryUpdate(null))
    }
}
