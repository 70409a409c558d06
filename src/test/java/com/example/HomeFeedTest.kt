package com.example

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.models.Song
import com.example.ui.PlayerViewModel
import com.example.ui.home.HomeFeedContent
import com.example.ui.home.HomeViewModel
import com.example.ui.home.computeCatalogDerivedState
import com.example.ui.home.filterSongs
import com.example.ui.markFirstSyncCompleted
import com.example.ui.playlist.PlaylistDetailScreen
import com.example.ui.playlist.PlaylistViewModel
import com.example.ui.theme.AppThemeOption
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.theme.ThemeManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.Media

/** The home feed's jobs, with HomeFeedContent set in MainActivity over a filled catalog, and its rules. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The rules tests depend on these overlaps: s1 and s2 share the album Céu, s1 and s4 share the
     * artist Ana, Rock is s1 and s3, Pop is s2 and s4, and s3 and s4 have no album.
     */
    private val songs = listOf(
        Song(id = "s1", title = "Aurora", artist = "Ana", album = "Céu", genre = "Rock"),
        Song(id = "s2", title = "Brisa", artist = "Bia", album = "Céu", genre = "Pop"),
        Song(id = "s3", title = "Cinza", artist = "Caio", genre = "Rock"),
        Song(id = "s4", title = "Duna", artist = "Ana", genre = "Pop")
    )
    /**
     * These are assigned only inside withFeed or the fetch test; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var home: HomeViewModel
    private lateinit var player: PlayerViewModel
    private lateinit var playlists: PlaylistViewModel

    @Before
    fun setUp() {
        TestHost.startServer()
        TestHost.resetApp()
    }

    /**
     * Runs what the test left on the main looper before Robolectric clears it: a global snapshot
     * write posts its apply notification there (Compose's AndroidUiDispatcher), and a dropped post
     * leaves that dispatcher waiting for it for the rest of the run, so later tests never idle.
     */
    @After
    fun tearDown() = shadowOf(Looper.getMainLooper()).idle()

    /** HomeScreen's feed branch: the open playlist's detail, else the feed. */
    @Composable
    private fun Feed() {
        // A non-null playing playlist replaces the feed with its detail screen; onBack clears it,
        // which brings the feed back.
        val open by player.currentPlayingPlaylist.collectAsState()
        open?.let { PlaylistDetailScreen(it, player, onBack = { player.clearCurrentPlayingPlaylist() }, onSongPlay = {}) } ?: HomeFeedContent(
            viewModel = home, playerViewModel = player,
            allSongs = home.songs.collectAsState().value, featuredSongs = home.filteredSongs.collectAsState().value,
            playlists = home.playlists.collectAsState().value, catalogPlaylists = home.catalogPlaylists.collectAsState().value,
            catalogArtists = home.catalogArtists.collectAsState().value, catalogPodcasts = home.catalogPodcasts.collectAsState().value,
            catalogRadios = home.catalogRadios.collectAsState().value, genres = home.genres.collectAsState().value,
            selectedGenre = home.selectedGenre.collectAsState().value, isLoading = false, errorMessage = null,
            favoriteSongIds = player.favoriteSongIds.collectAsState().value, recentlyPlayed = player.recentlyPlayed.collectAsState().value,
            userName = "Ana", greeting = "Bom dia", unreadCount = 0, onSongPlay = {},
            onOpenNotifications = {}, onOpenProfile = {}, onOpenAlarm = {}, onOpenStats = {}, onOpenFilters = {},
            onArtistClick = {}, onOpenReferral = {}
        )
    }

    /**
     * The scenario is closed by use once block returns, so each call gets a fresh activity; the
     * theme test relies on this to run twice.
     */
    private fun withFeed(block: (ActivityScenario<MainActivity>) -> Unit) = TestHost.bindPlaybackService().let { ActivityScenario.launch(MainActivity::class.java) }.use { scenario ->
        compose.waitForIdle() // MusicApp connects the player to PlaybackService first
        scenario.onActivity { activity ->
            val provider = ViewModelProvider(activity)
            home = provider[HomeViewModel::class.java]
            player = provider[PlayerViewModel::class.java]
            playlists = provider[PlaylistViewModel::class.java]
            // The backing flows are written directly instead of fetched, and loading and first
            // sync are marked done, so the feed shows content at once.
            home._songs.value = songs
            home._isLoading.value = false
            home._isInitialSyncing.value = false
            // Runs to completion on this thread, so genres, generated playlists, artists, podcasts
            // and radios exist before the content is set.
            runBlocking { home.computeCatalogDerivedState(0, songs, emptyList()) }
            // Under the saved theme, as MainActivity sets MusicApp.
            val themes = ThemeManager.getInstance(activity)
            // Replaces MusicApp with Feed, so the feed is the only screen shown.
            activity.setContent { MyApplicationTheme(themeOption = themes.currentTheme.collectAsState().value, useDynamicColor = themes.useDynamicColor.collectAsState().value) { Feed() } }
        }
        block(scenario)
    }

    /**
     * A title can appear in several sections, so the match is limited to descendants of the node
     * tagged with the section's tag.
     */
    private fun inSection(tag: String, title: String) = hasText(title) and hasAnyAncestor(hasTestTag(tag))
    /**
     * With present = false it waits for the matched nodes to disappear.
     */
    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) =
        compose.waitUntil(15_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present }
    /**
     * Scrolls the list tagged home_feed until a child matches, so rows further down can be
     * asserted or clicked.
     */
    private fun scrollTo(matcher: SemanticsMatcher) = compose.onNodeWithTag("home_feed").performScrollToNode(matcher)
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /** After "Vermelho Pop", chosen over the dynamic colours, the feed's accent (the selected genre chip) is the theme's red, and after a restart too. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun chosenThemePaintsTheFeedsAccent() {
        // Dynamic colour is turned on together with RED; the test expects the chosen theme to win
        // over it.
        ThemeManager.getInstance(ApplicationProvider.getApplicationContext()).apply { setDynamicColor(true); setTheme(AppThemeOption.RED) }
        // The second pass runs after the singleton is cleared, so it checks the theme restored
        // from saved preferences.
        repeat(2) {
            withFeed { scenario ->
                val chip = compose.onNode(hasText("Tudo") and hasClickAction()).fetchSemanticsNode().boundsInWindow
                scenario.onActivity { activity ->
                    val screen = activity.window.decorView.let { v -> Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) } }
                    // Samples the pixel 3 px below the chip's top at its horizontal centre,
                    // masking off alpha so only RGB is compared.
                    assertEquals(0xE50914, screen.getPixel(chip.center.x.toInt(), chip.top.toInt() + 3) and 0xFFFFFF)
                }
            }
            // A new process makes the ThemeManager anew from the saved choice.
            ThemeManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    /** Signed in, behind the plan check (the stand-in's refuses): fetchData fills MusicApp's feed from the stand-in: songs, genres, artists, playlists, radios, podcasts; kept when the server is down. */
    @Test
    fun fetchedCatalogOfTheStandInFillsTheFeed() {
        TestHost.signIn("FEED-1")
        TestHost.bindPlaybackService()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor(hasText("Plano expirado"))
            // fetchData is started by the test on the activity's own HomeViewModel.
            scenario.onActivity { home = ViewModelProvider(it)[HomeViewModel::class.java].also { vm -> vm.fetchData() } }
            waitFor(inSection("featured", "Céu de Neon"))
            compose.waitUntil(15_000) { home.catalogArtists.value.any { it.first == "Luna Rios" } }
            assertEquals(listOf("Tudo", "Funk", "MPB", "Podcast", "Pop", "Rock", "Sertanejo"), home.genres.value)
            // The stand-in's own playlists (with their songs) and radio stations follow.
            compose.waitUntil(15_000) {
                // Idled on each poll, so work posted to the main looper gets to run and update the
                // flows.
                shadowOf(Looper.getMainLooper()).idle()
                home.catalogPlaylists.value.any { it.name == "Rock na Estrada" && it.songs.size == 3 } &&
                    home.catalogRadios.value.any { it.name == "Rock Sul FM" }
            }
            // Its podcast's two episodes show in the podcasts section, and a tap (under the plan overlay) streams one.
            compose.waitUntil(15_000) {
                // Scrolled again on each attempt, since new sections may still be arriving and
                // moving the rows.
                scrollTo(inSection("podcasts", "Ep. 2 - A vida na estrada"))
                compose.onAllNodes(inSection("podcasts", "Ep. 1 - Como nasce uma canção")).fetchSemanticsNodes().isNotEmpty()
            }
            // performSemanticsAction invokes OnClick without touch hit-testing, so the overlay on
            // top does not catch the tap.
            compose.onNode(inSection("podcasts", "Ep. 2 - A vida na estrada") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
            compose.waitUntil(15_000) {
                shadowOf(Looper.getMainLooper()).idle()
                Media.streams.any { it.id == "202" && it.status == 200 }
            }
            // Restarted with the server down, the home keeps the cached catalog.
            listOf("api/catalog.php", "api/db/songs", "api/playlists", "api/db/playlists", "api/db/reprodutores_musicais")
                .forEach { TestHost.script(it, 503, """{"success":false}""") }
            // A separate store gives a fresh HomeViewModel outside the activity, as a new process
            // would. With the routes answering 503, its songs can only come from the local cache.
            val store = ViewModelStore()
            val restarted = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[HomeViewModel::class.java]
            restarted.fetchData()
            compose.waitUntil(15_000) {
                shadowOf(Looper.getMainLooper()).idle()
                restarted.songs.value.any { it.title == "Céu de Neon" } && !restarted.isLoading.value
            }
            // Clearing the store cancels the restarted model's work; clearing the scripts restores
            // the routes for later tests.
            store.clear()
            TestHost.clearScripts()
        }
    }

    @Test
    fun genreChipFiltersTheFeaturedSongsAndTudoClearsIt() = withFeed {
        waitFor(inSection("featured", "Brisa"))
        // Rock keeps s1 and s3, so Brisa (Pop) has to leave the featured section.
        click("Rock")
        waitFor(inSection("featured", "Brisa"), present = false)
        compose.onNode(inSection("featured", "Cinza")).assertExists()
        click("Tudo")
        waitFor(inSection("featured", "Brisa"))
    }

    @Test
    fun favouriteToggledShowsInTheFavouritesSection() = withFeed {
        waitFor(inSection("featured", "Brisa"))
        // The heart button is matched as a direct child of Brisa's featured row, so only that song
        // is toggled.
        compose.onNode(hasContentDescription("Favoritar") and hasParent(inSection("featured", "Brisa"))).performClick()
        scrollTo(hasTestTag("favorites"))
        compose.onNode(inSection("favorites", "Brisa")).assertExists()
        // s2 is Brisa's id.
        assertEquals(setOf("s2"), player.favoriteSongIds.value)
        // After a restart (a new player view model started as MusicApp starts it) the favourite is still there.
        val store = ViewModelStore()
        val restarted = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[PlayerViewModel::class.java]
        // initializePlayer loads favourites from storage, so the same set proves they persisted.
        restarted.initializePlayer(ApplicationProvider.getApplicationContext())
        assertEquals(setOf("s2"), restarted.favoriteSongIds.value)
        store.clear()
        // The playlists' favourites, renamed, stay one playlist when a song is favourited.
        playlists.updatePlaylist("favorites_playlist_id", "Minhas preferidas", null, null)
        playlists.toggleFavorite(Song(id = "s2", title = "Brisa", artist = "Ana"))
        assertEquals(1, playlists.playlists.value.count { it.id == "favorites_playlist_id" })
    }

    @Test
    fun playedSongReachesThePlayerWithItsList() = withFeed {
        waitFor(inSection("featured", "Cinza"))
        compose.onNode(inSection("featured", "Cinza") and hasClickAction()).performClick()
        assertEquals(songs[2], player.currentSong.value)
        // The queue is the whole list the song was played from, in order, not just the clicked
        // song.
        assertEquals(songs, player.queue.value)
        // The played song goes to the head of the recently played list.
        assertEquals(songs[2], player.recentlyPlayed.value.first())
    }

    @Test
    fun playlistOpensItsDetailScreenAndPlaysAll() = withFeed {
        // The feed may still settle (and scroll back) after the first scroll: scrolled to again until the row is there.
        compose.waitUntil(15_000) {
            // Each pass scrolls again, so a feed that settles and scrolls back does not leave the
            // row out of reach.
            scrollTo(hasText("Seleção Rock"))
            compose.onAllNodes(hasText("Seleção Rock") and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
        }
        click("Seleção Rock")
        waitFor(hasText("Tocar tudo"))
        compose.onNode(hasText("Aurora")).assertExists()
        click("Tocar tudo")
        // Seleção Rock holds the Rock songs s1 and s3, in catalog order, and playing all starts at
        // the first.
        assertEquals(listOf(songs[0], songs[2]), player.queue.value)
        assertEquals(songs[0], player.currentSong.value)
    }

    @Test
    fun aiDialogBuildsAndSavesAPlaylistShownAmongThePlaylists() = withFeed {
        scrollTo(hasText("Criar com IA"))
        click("Criar com IA")
        waitFor(hasText("Gerar Mix Inteligente dos Seus Hábitos"))
        click("Gerar Mix Inteligente dos Seus Hábitos")
        waitFor(hasText("Salvar Playlist"))
        compose.onNode(hasText("Salvar Playlist") and hasClickAction()).performScrollTo().performClick()
        // The newly saved playlist is expected at the head of the list.
        val saved = playlists.playlists.value.first()
        // With this four-song fixture, the generator chooses this name and uses all four songs.
        assertEquals("👟 Performance: Alto Desempenho Pro", saved.name)
        assertEquals(songs.toSet(), saved.songs.toSet())
        // performScrollToNode throws if no node has the name, so this step checks the playlist
        // shows in the feed.
        scrollTo(hasText(saved.name))
    }

    @Test
    fun filterSongsRules() {
        val downloaded = setOf("s1", "s2")
        // Genre matching ignores case: "rock" matches Rock, giving s1 and s3.
        assertEquals(listOf(songs[0], songs[2]), filterSongs(songs, "rock", false, emptySet()))
        // Also matches by artist (Ana: s1, s4) and by album (Céu: s1, s2).
        assertEquals(listOf(songs[0], songs[3]), filterSongs(songs, "Ana", false, emptySet()))
        assertEquals(listOf(songs[0], songs[1]), filterSongs(songs, "Céu", false, emptySet()))
        // The words Playlists and músicas do not filter at all; all four songs come back.
        assertEquals(songs, filterSongs(songs, "Playlists", false, emptySet()))
        assertEquals(songs, filterSongs(songs, "músicas", false, emptySet()))
        // With downloads only, Pop plus the downloaded set {s1, s2} leaves just s2: s4 is not
        // downloaded, and s1 is Rock.
        assertEquals(listOf(songs[1]), filterSongs(songs, "Pop", true, downloaded))
    }

    @Test
    fun catalogDerivedStateRules() {
        // From a store of its own, cleared at the end, so its scope's work ends with the test.
        val store = ViewModelStore()
        val vm = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[HomeViewModel::class.java]
        // Adds a podcast whose genre string joins Podcast with Desconhecido, and a song whose
        // artist is Desconhecido.
        val catalog = songs + Song(id = "p1", title = "Conversa", artist = "Rádio Up", genre = "Podcast, Desconhecido") +
            Song(id = "x1", title = "Sem dono", artist = "Desconhecido")
        runBlocking { vm.computeCatalogDerivedState(0, catalog, emptyList()) }
        // The comma-joined genre contributes only Podcast, Desconhecido is left out, and the
        // genres after Tudo are sorted.
        assertEquals(listOf("Tudo", "Podcast", "Pop", "Rock"), vm.genres.value)
        // Generated playlists keep the full genre string in their names, after As Mais Tocadas.
        assertEquals(listOf("As Mais Tocadas", "Seleção Rock", "Seleção Pop", "Seleção Podcast, Desconhecido"), vm.playlists.value.map { it.name })
        assertTrue(vm.catalogPlaylists.value.any { it.name == "Mix Rock" && it.songs == listOf(songs[0], songs[2]) })
        // Ana, the only artist with two songs, comes first, and Desconhecido is never listed as an
        // artist.
        assertEquals("Ana", vm.catalogArtists.value.first().first)
        assertFalse(vm.catalogArtists.value.any { it.first == "Desconhecido" })
        // Only p1 counts as a podcast, from its genre containing Podcast.
        assertEquals(listOf("p1"), vm.catalogPodcasts.value.map { it.id })
        // There is one radio per listed genre, in alphabetical order.
        assertEquals(listOf("Rádio Podcast", "Rádio Pop", "Rádio Rock"), vm.catalogRadios.value.map { it.name })
        store.clear()
    }

    @Test
    fun firstSyncIsMarkedOnlyWhenSyncingEndedAtFullProgress() = runBlocking {
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val done = mutableStateOf(false)
        // Still syncing at full progress does not mark the first sync.
        markFirstSyncCompleted(prefs, mutableStateOf(true), mutableStateOf(1f), done)
        // Sync ended at 0.99 progress does not mark it either.
        markFirstSyncCompleted(prefs, mutableStateOf(false), mutableStateOf(0.99f), done)
        assertFalse(done.value || prefs.getBoolean("first_sync_completed", false))
        markFirstSyncCompleted(prefs, mutableStateOf(false), mutableStateOf(1f), done)
        // Only an ended sync at exactly full progress sets both the state and the saved flag.
        assertTrue(done.value && prefs.getBoolean("first_sync_completed", false))
    }
}
