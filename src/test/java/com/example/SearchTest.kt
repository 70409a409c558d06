/*
 * Drives the home search through a local Search composable that rebuilds HomeScreen's search bar,
 * filter and voice dialogs, results and artist bio. It runs over a HomeViewModel seeded with a
 * four-song catalog. Tests act through the UI and also read the view model's flows directly. host
 * takes the PlayerViewModel from the activity's ViewModelProvider, so the tests and Search share
 * one player. Replies a test needs are set with TestHost.script.
 */
package com.example

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.models.Song
import com.example.ui.PlayerViewModel
import com.example.ui.artist.ArtistBioDialog
import com.example.ui.artist.ArtistDeepLinkHost
import com.example.ui.home.AdvancedFiltersDialog
import com.example.ui.home.HomeSearchContent
import com.example.ui.home.HomeViewModel
import com.example.ui.home.VoiceSearchDialog
import com.example.utils.ArtistDeepLinkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

/** Search, its advanced filters and voice input, and the artist bio, hosted in MainActivity. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The durations of 200, 210, 380 and 170 s and these genre lists are what the filter tests
     * below count against. Wave is the only song with two genres.
     */
    private val catalog = listOf(
        Song("1", "Garota de Ipanema", "Tom Jobim", album = "Getz/Gilberto", genre = "Bossa Nova", durationSeconds = 200),
        Song("2", "Águas de Março", "Elis Regina", album = "Elis & Tom", genre = "MPB", durationSeconds = 210),
        Song("3", "Construção", "Chico Buarque", album = "Construção", genre = "MPB", durationSeconds = 380),
        Song("4", "Wave", "Tom Jobim", album = "Wave", genre = "Bossa Nova, Jazz", durationSeconds = 170)
    )
    private lateinit var vm: HomeViewModel
    private lateinit var player: PlayerViewModel

    @Before
    fun setUp() {
        TestHost.startServer()
        TestHost.resetApp()
        TestHost.clearScripts()
        TestHost.bindPlaybackService()
        // The pending artist is a global flow; if left set, it would carry into the next test.
        ArtistDeepLinkManager.pendingArtistIdOrName.value = null
        // Writing the backing flows directly skips any fetch, so search runs on the four known
        // songs and genres.
        vm = HomeViewModel().apply { _songs.value = catalog; _genres.value = listOf("Tudo", "Bossa Nova", "MPB", "Jazz") }
    }

    /** Runs what the closed activity left on the main looper: dropped, it leaves Compose without frames in the next test. */
    @After
    fun settle() = shadowOf(Looper.getMainLooper()).idle()

    private fun host(intent: Intent? = null, content: @Composable () -> Unit): ActivityScenario<MainActivity> =
        (if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(intent)).also {
            // The player is taken from the activity's ViewModelProvider before setContent, so
            // tests assert on the same PlayerViewModel that Search hands to the screens.
            it.onActivity { a -> player = ViewModelProvider(a)[PlayerViewModel::class.java]; a.setContent { content() } }
        }

    /** HomeScreen's search: the bar, its filters and voice dialogs, the results and the artist bio. */
    @Composable
    private fun Search() {
        val query by vm.searchQuery.collectAsState()
        val results by vm.searchResultsFlow.collectAsState()
        val field by vm.filterField.collectAsState()
        val genre by vm.filterGenre.collectAsState()
        val duration by vm.filterDuration.collectAsState()
        val sort by vm.filterSort.collectAsState()
        val offline by vm.onlyOffline.collectAsState()
        val favorites by player.favoriteSongIds.collectAsState()
        var filters by remember { mutableStateOf(false) }
        var voice by remember { mutableStateOf(false) }
        // Holds the name of the artist row tapped in the results. While it is non-null, the bio
        // dialog is shown.
        var artist by remember { mutableStateOf<String?>(null) }
        Column {
            TextField(query, { vm.setSearchQuery(it) }, placeholder = { Text("Pesquisar") })
            Button(onClick = { filters = true }) { Text("Filtros") }
            Button(onClick = { voice = true }) { Text("Voz") }
            HomeSearchContent(vm, player, results, query, field, genre, duration, sort, offline, favorites, {}) { artist = it }
        }
        if (filters) AdvancedFiltersDialog(vm.genres.value, field, genre, duration, sort, offline, { c, g, d, s, o ->
            vm.setFilterField(c); vm.setFilterGenre(g); vm.setFilterDuration(d); vm.setFilterSort(s); vm.setOnlyOffline(o)
        }, { vm.clearAdvancedFilters() }, { filters = false })
        // A recognized phrase marks the view model as searching and becomes the query, just as
        // typed text would.
        if (voice) VoiceSearchDialog({ vm.setSearching(true); vm.setSearchQuery(it) }, { voice = false })
        artist?.let { ArtistBioDialog(it, results, player, {}) { artist = null } }
    }

    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(15_000) { shown(text) }
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()
    /**
     * Search's TextField must be the only node with a set-text action. Replacement swaps the whole
     * query rather than appending to it.
     */
    private fun search(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)
    /**
     * Waits until the result ids equal the given list in order; with no ids, it waits for an empty
     * result.
     */
    private fun results(vararg ids: String) = compose.waitUntil(15_000) { vm.searchResultsFlow.value.map { it.id } == ids.toList() }

    @Test
    fun typingATitleAnArtistOrAGenreFindsTheirSongs() {
        host { Search() }.use {
            // Lower-case ipanema still finds Garota de Ipanema, so matching ignores case. Tapping
            // that result starts it on the player.
            search("ipanema")
            waitFor("Músicas (1)")
            click("Garota de Ipanema")
            assertEquals("1", player.currentSong.value?.id)
            // jobim matches the artist of songs 1 and 4, which come back in catalog order under
            // one artist row.
            search("jobim")
            waitFor("Artista • 2 músicas")
            assertEquals(listOf("1", "4"), vm.searchResultsFlow.value.map { it.id })
            search("mpb")
            results("2", "3")
            waitFor("Construção")
            search("xyz")
            waitFor("Nenhum resultado para \"xyz\".")
        }
    }

    @Test
    fun advancedFiltersNarrowAndSortAndResetClearsThem() {
        host { Search() }.use {
            waitFor("Todas as músicas (4)")
            click("Filtros")
            // The feed's "Tudo" chip is no genre: the only "Tudo" left is the search field's.
            assertEquals(1, compose.onAllNodes(hasText("Tudo") and hasClickAction()).fetchSemanticsNodes().size)
            // Médias keeps songs from 180 to 300 s: 1 (200 s) and 2 (210 s) stay, while 3 (380 s)
            // and 4 (170 s) drop out. Sorting by artist then puts Elis Regina before Tom Jobim.
            click("Médias (3–5 min)")
            click("Artista (A–Z)")
            click("Aplicar")
            results("2", "1")
            waitFor("Filtros: Médias (3–5 min) • Artista (A–Z)")
            click("Filtros")
            click("Limpar")
            results("1", "2", "3", "4")
            waitFor("Todas as músicas (4)")
        }
    }

    @Test
    fun searchAndFilterRules() {
        host { Search() }.use {
            // The field decides what the query is matched against
            vm.setFilterField("ARTISTAS"); search("bossa"); results()
            // The query bossa still stands after the field change, and now matches Bossa Nova in
            // songs 1 and 4.
            vm.setFilterField("GENEROS"); results("1", "4")
            // A genre filter matches one whole part of the song's comma-separated genres
            vm.setFilterField("TODOS"); search(""); vm.setFilterGenre("Jazz"); results("4")
            // Bossa is only the start of the part Bossa Nova, so no song matches.
            vm.setFilterGenre("Bossa"); results()
            // Curtas are under 180 s, longas over 300 s
            vm.setFilterGenre(null); vm.setFilterDuration("LONGAS"); results("3")
            vm.setFilterDuration("CURTAS"); results("4")
            // A change of sort alone, or of the downloaded set alone, refreshes the results
            vm.setFilterDuration("TODAS"); results("1", "2", "3", "4")
            // By artist: Chico Buarque (3), Elis Regina (2), then Tom Jobim's 1 and 4.
            vm.setFilterSort("ARTISTA_AZ"); results("3", "2", "1", "4")
            // No song is downloaded yet, so the offline filter empties the list; marking 3 as
            // downloaded brings it back alone.
            vm.setOnlyOffline(true); results()
            vm.updateDownloadedSongIds(setOf("3")); results("3")
        }
    }

    @Test
    fun aVoiceResultFillsTheQuery() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val recognizer = ComponentName("com.example.voice", "com.example.voice.Recognizer")
        shadowOf(app.packageManager).apply {
            // A service that answers RecognitionService's interface in the package manager lets
            // the app find a speech recognizer to create.
            addServiceIfNotPresent(recognizer)
            addIntentFilterForService(recognizer, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        }
        host { Search() }.use {
            click("Voz")
            waitFor("Ouvindo...")
            val heard = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("wave")) }
            // Hands the result bundle to the recognizer the dialog created, the way a real
            // recognition would deliver it.
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard)
            results("4")
            assertEquals("wave", vm.searchQuery.value)
            compose.waitUntil(5_000) { !shown("Ouvindo...") }
        }
    }

    @Test
    fun anArtistFromSearchOpensItsBioAndPlayStartsItsSongs() {
        // The reply lists Wave before Garota de Ipanema, the reverse of the catalog, so the queue
        // order asserted below must come from the server.
        TestHost.script("api/artist.php", 200, """{"success":true,"artista":"Tom Jobim","biografia":"Maestro soberano da bossa nova.",
            "musicas":[{"id":"4","titulo":"Wave","artista":"Tom Jobim"},{"id":"1","titulo":"Garota de Ipanema","artista":"Tom Jobim"}]}""")
        host { Search() }.use {
            search("jobim")
            waitFor("Artista • 2 músicas")
            click("Tom Jobim")
            waitFor("Maestro soberano da bossa nova.")
            click("Tocar Discografia")
            assertEquals(listOf("4", "1"), player.queue.value.map { it.id })
            assertEquals("Wave", player.currentSong.value?.title)
        }
    }

    @Test
    fun withTheServerFailingTheBioOffersARetry() {
        // All three endpoints fail, so the bio text has no source. The songs still shown come from
        // the catalog passed in, where Chico Buarque has Construção.
        listOf("api/artist.php", "api/artistas.php", "api/catalog.php").forEach { TestHost.script(it, 500, """{"success":false}""") }
        host { ArtistBioDialog("Chico Buarque", catalog, player, {}) {} }.use {
            waitFor("Não foi possível carregar a biografia.")
            waitFor("Construção")
            TestHost.script("api/artist.php", 200, """{"success":true,"biografia":"Compositor e escritor carioca."}""")
            click("Tentar novamente")
            waitFor("Compositor e escritor carioca.")
        }
    }

    @Test
    fun anArtistLinkOpensTheBioWithTheCatalogsSongsWhenTheServerListsNone() {
        TestHost.script("api/artist.php", 200, """{"success":true,"biografia":"Cantora gaúcha."}""")
        // The artist reply carries no songs, so the list comes from catalog.php, including song 9,
        // which the local catalog lacks.
        TestHost.script("api/catalog.php", 200, """{"data":[{"id":"2","titulo":"Águas de Março","artista":"Elis Regina"},{"id":"9","titulo":"Como Nossos Pais","artista":"Elis Regina"}]}""")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("upmusic://artist/Elis%20Regina")).setPackage(app.packageName)
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(link, 0)?.activityInfo?.name)
        host(link.setClass(app, MainActivity::class.java)) { ArtistDeepLinkHost(catalog, player) {} }.use {
            waitFor("Cantora gaúcha.")
            waitFor("Como Nossos Pais")
            click("Como Nossos Pais")
            assertEquals("9", player.currentSong.value?.id)
            compose.onNode(hasClickAction() and hasContentDescription("Fechar")).performClick()
            // Closing the bio clears the pending artist, and the check after the scenario ends
            // shows it stays cleared.
            compose.waitUntil(5_000) { ArtistDeepLinkManager.pendingArtistIdOrName.value == null }
        }
        assertNull(ArtistDeepLinkManager.pendingArtistIdOrName.value)
    }
}
