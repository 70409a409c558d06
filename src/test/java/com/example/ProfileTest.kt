/*
 * Runs the profile screen, the referral screen, the listening-stats dialog and the song-requests
 * screen inside MainActivity under Robolectric, against the local HTTP server that TestHost
 * starts. setUp starts that server and clears the account state held in memory. Most tests then
 * save a signed-in session with TestHost.signIn before host launches the activity, because the
 * screens read that session when they compose. Each scenario is closed by use, and settle then
 * drains the main looper.
 */
package com.example

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.models.Song
import com.example.ui.PlayerViewModel
import com.example.ui.ProfileScreen
import com.example.ui.referral.ReferralScreen
import com.example.ui.requests.MusicRequestsScreen
import com.example.ui.stats.ListeningStatsDialog
import com.example.ui.stats.ListeningStatsManager
import com.example.ui.theme.AppThemeOption
import com.example.ui.theme.ThemeManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The profile and its overlays (referral, stats, song requests), hosted in MainActivity, signed in. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * This is the same file and mode that TestHost.signIn writes to, so a value put here joins the
     * signed-in session the screens read.
     */
    private val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        // The server starts only on the first call in a run; later calls just point the app at it
        // again. It has to be up before signIn, which posts to it.
        TestHost.startServer()
        TestHost.resetApp()
    }

    /** Runs what the closed activity left on the main looper: dropped, it leaves Compose without frames in the next test. */
    @After
    fun settle() = shadowOf(Looper.getMainLooper()).idle()

    /** MainActivity showing [content] in place of MusicApp, with the player connected as MusicApp does. */
    private fun host(content: @Composable () -> Unit): ActivityScenario<MainActivity> {
        // This runs before the launch because Robolectric binds no service on its own. When
        // initializePlayer connects to PlaybackService, it gets the binder registered here.
        TestHost.bindPlaybackService()
        return ActivityScenario.launch(MainActivity::class.java).also {
            it.onActivity { a ->
                a.setContent {
                    // Here viewModel() is scoped to the activity, so a screen inside content that
                    // asks viewModel() for a PlayerViewModel gets this same instance, the one
                    // being initialized.
                    val player: PlayerViewModel = viewModel()
                    LaunchedEffect(Unit) { player.initializePlayer(a) }
                    content()
                }
            }
        }
    }

    /**
     * Polls for up to 15 s for a node whose text contains text. On a timeout it prints the root
     * and every text node, then rethrows so the test still fails.
     */
    private fun waitFor(text: String) = try { compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    } } catch (e: Throwable) { println("DEBUG missing " + text + " in " + compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().map { it.config.toString() }); dumpAll(); throw e }

    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    /** A new ThemeManager, as a new process makes it from the saved prefs. */
    private fun restartedThemeManager(): ThemeManager {
        // Reflection empties the static instance field, so getInstance builds a new manager from
        // what prefs now hold instead of returning the cached one.
        ThemeManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return ThemeManager.getInstance(context)
    }

    private fun dumpAll() { compose.onAllNodes(androidx.compose.ui.test.hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes().forEach { println("DEBUG node " + it.config.toString()) } }

    @Test
    fun profileShowsTheUsersData() {
        TestHost.signIn("PERFIL-1")
        // signIn writes no user_email, so the address is saved here, before the activity starts.
        prefs.edit().putString("user_email", "ana@mail.test").commit()
        host { ProfileScreen(viewModel(), onDismiss = {}) }.use {
            // The stand-in's plan check answers "expired", so no days remain.
            listOf("Ana Lima", "ana@mail.test", "Código: PERFIL-1", "0 dias restantes").forEach(::waitFor)
        }
    }

    @Test
    fun chosenThemeRecoloursAndStaysAfterRestart() {
        TestHost.signIn("TEMA-1")
        // The assertion inside the scenario reads this instance, so it passes only if the screen's
        // click reaches the manager that getInstance now holds.
        val themes = restartedThemeManager()
        host { ProfileScreen(viewModel(), onDismiss = {}) }.use {
            click(AppThemeOption.GREEN.displayName)
            assertEquals(AppThemeOption.GREEN, themes.currentTheme.value)
        }
        // By this point the scenario is closed. A fresh manager that still reads GREEN from prefs
        // shows the choice was saved, not only kept in memory.
        assertEquals(AppThemeOption.GREEN, restartedThemeManager().currentTheme.value)
    }

    @Test
    fun dataSaverChangesTheNextStreamUrl() {
        TestHost.signIn("DADOS-1")
        val song = Song("s1", "Faixa", "Artista", alta320k = "http://cdn.test/hd.mp3", baixa64k = "http://cdn.test/low.mp3")
        lateinit var player: PlayerViewModel
        host { player = viewModel(); ProfileScreen(player, onDismiss = {}) }.use {
            waitFor("Economia de dados")
            // With data saver off, the song resolves to its alta320k URL; after the toggle, the
            // same call returns the baixa64k one.
            assertEquals("http://cdn.test/hd.mp3", player.resolveAudioUrlForSong(song))
            click("Economia de dados")
            assertEquals("http://cdn.test/low.mp3", player.resolveAudioUrlForSong(song))
        }
    }

    @Test
    fun referralScreenShowsTheCodeAndInvitationsAndSharesThem() {
        TestHost.signIn("INDICA-1")
        // Each account's referral code is random, so it is read from the server by asking for the
        // account whose access code is INDICA-1.
        val code = JSONObject(TestHost.post("api/referral/code?code=INDICA-1", null)).getJSONObject("data").getString("codigo")
        TestHost.post("api/clients/register.php", JSONObject().put("nome", "Caio").put("email", "caio@mail.test")
            .put("senha", "senha-caio").put("codigo_indicacao", code).toString())
        host { ReferralScreen(onBack = {}) }.use {
            waitFor(code)
            waitFor("Caio")
            click("Compartilhar agora")
            // nextStartedActivity returns the last intent the app started. The share is sent as a
            // chooser, and its EXTRA_INTENT carries the text.
            val shared = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
            val text = shared.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            assertTrue(text.contains(code))
        }
    }

    @Test
    fun statsDialogShowsThePlaysMadeCountedOnce() {
        val stats = ListeningStatsManager.getInstance(context).apply { resetStats() }
        val song = Song("s1", "Evidências", "Chitãozinho & Xororó")
        // Two plays of one song at 600 each add up to 1200, which shows as 20 min, so the duration
        // is in seconds; the play count reads 2.
        repeat(2) { stats.recordSongPlay(song); stats.recordListeningDuration(600) }
        host { ListeningStatsDialog(onDismiss = {}) }.use {
            waitFor("20 min")
            waitFor("2 plays")
        }
    }

    @Test
    fun songRequestAppearsWithTheReplyAndAnEmptyOneShowsTheError() {
        TestHost.signIn("PEDIDO-1")
        host { MusicRequestsScreen(onBack = {}) }.use {
            waitFor("Você ainda não fez pedidos.")
            // Both fields are still blank here, so this first send is expected to fail with the
            // error message.
            click("Enviar pedido")
            waitFor("Não foi possível enviar o pedido no momento.")
            compose.onNode(hasText("Título da música") and hasClickAction()).performTextInput("Evidências")
            compose.onNode(hasText("Artista") and hasClickAction()).performTextInput("Chitãozinho & Xororó")
            click("Enviar pedido")
            waitFor("Pedido enviado! Acompanhe a resposta em Meus pedidos.")
            waitFor("Resposta: Recebemos seu pedido de \"Evidências\"")
        }
    }
}
