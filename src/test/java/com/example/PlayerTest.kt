/*
 * Drives PlayerViewModel and the PlaybackService it binds to under Robolectric, with audio served
 * by the local server that TestHost starts. Each test checks what reaches the player, the view
 * model's flows, the server's recorded streams and reports, the caches and the Compose screens of
 * MainActivity. Each test starts from setUp's fresh server state and signed-in app, and gets a
 * view model from connected(). It acts through that view model, then waits with loop for the
 * asynchronous player to catch up before asserting. View models live in the test's own
 * ViewModelStore, so a different key gives a fresh model, which the restart test relies on.
 */
package com.example

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.api.BonusDetalhes
import com.example.models.AudioQuality
import com.example.models.Song
import com.example.ui.AudioCache
import com.example.ui.OfflineMusicManager
import com.example.ui.PlayerViewModel
import com.example.TestHost.loop
import com.example.ui.stats.ListeningStatsManager
import com.example.utils.ReferralManager
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Media

/** Playback through PlaybackService against the stand-in's streams, and the player in MusicApp. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Owns every view model made through ViewModelProvider here; tearDown clears it so each model
     * is cleared before the next test.
     */
    private val store = ViewModelStore()
    /**
     * Base URL of the server, ending in a slash, since song() appends "api/stream.php" directly.
     */
    private lateinit var base: String

    @Before
    fun setUp() {
        base = TestHost.startServer()
        TestHost.resetApp()
        TestHost.signIn("PLAYER-1")
        // Drops the streams and reports recorded by earlier tests, so the first { } and any { }
        // lookups below only see this test's.
        Media.clear()
    }

    @After
    fun tearDown() {
        store.clear()
        TestHost.clearScripts()
        // Runs the main looper's pending work so nothing queued by this test spills into the next.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A player view model connected to a newly bound PlaybackService (as after a start). */
    private fun connected(key: String = "vm"): PlayerViewModel =
        TestHost.bindPlaybackService().let { ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[key, PlayerViewModel::class.java].also { vm ->
            vm.initializePlayer(context)
            // Waits until the service connection hands the view model a player; callers then use
            // player!! freely.
            loop { vm.player != null }
        } }

    /**
     * Every song streams from the server's stream.php by its id and lasts 3 seconds, so a play
     * reaches its end quickly.
     */
    private fun song(id: String, genre: String? = null) =
        Song(id, "Música $id", "Artista", genre = genre, audioUrl = "${base}api/stream.php?id=$id", durationSeconds = 3)

    /**
     * The media ids of the player's own timeline in order, which the queue tests compare with the
     * view model's queue flow.
     */
    private fun PlayerViewModel.ids() = player!!.let { p -> (0 until p.mediaItemCount).map { p.getMediaItemAt(it).mediaId } }

    /**
     * Holds what was just asked to play paused at its start. Here a 3-second tone plays out in a
     * few milliseconds, so a pause once it plays could land on a later song.
     */
    private fun PlayerViewModel.pausedAtStart() {
        player!!.pause()
        // Waiting for STATE_READY means the item is loaded, so later seeks and skips start from a
        // ready player.
        loop { player!!.playbackState == Player.STATE_READY }
    }

    /** The songs the player reported playing to the view model from now on, seen even when a play ends between two checks. */
    private fun PlayerViewModel.played(): () -> List<String> {
        // A play counts only when the player starts and the view model's isPlaying flow is already
        // true; the returned lambda reads the same live list each time.
        val ids = mutableListOf<String>()
        player!!.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying && this@played.isPlaying.value) ids += player!!.currentMediaItem!!.mediaId
            }
        })
        return { ids }
    }

    @Test
    fun playingASongStreamsItWithTheAppsToken() {
        val vm = connected()
        val played = vm.played()
        vm.playSong(song("a1"))
        loop { "a1" in played() }
        assertEquals("a1", vm.player!!.currentMediaItem!!.mediaId)
        assertEquals("a1", vm.currentSong.value!!.id)
        // The server records each stream request: its token must be the one saved at sign-in, and
        // code and status show it was served for PLAYER-1.
        val served = Media.streams.first { it.id == "a1" }
        assertEquals(context.getSharedPreferences("app_prefs", 0).getString("auth_token", null), served.token)
        assertEquals("PLAYER-1" to 200, served.code to served.status)
    }

    @Test
    fun transportAndTheFlowsFollowThePlayer() {
        val vm = connected()
        vm.playPlaylist(listOf(song("t1"), song("t2"), song("t3")), 0)
        vm.pausedAtStart()
        val p = vm.player!!
        // Seeked while paused, so the position stays at exactly 1500 ms and can be compared with
        // the flow.
        vm.seekTo(1500)
        loop { p.currentPosition == 1500L }
        assertEquals(1500L, vm.currentPosition.value)
        vm.skipToNext()
        loop { p.currentMediaItem?.mediaId == "t2" && vm.currentSong.value?.id == "t2" && p.playbackState == Player.STATE_READY }
        // Each song() lasts 3 s, so the duration flow reads 3000 ms once t2 is ready.
        assertEquals(3000L, vm.duration.value)
        vm.skipToPrevious()
        loop { p.currentMediaItem?.mediaId == "t1" && vm.currentIndex.value == 0 }
        vm.toggleShuffle()
        vm.toggleRepeat()
        // One toggle each turns shuffle on and repeat to REPEAT_MODE_ALL from the starting state.
        loop { vm.isShuffleEnabled.value && vm.repeatMode.value == Player.REPEAT_MODE_ALL }
        val played = vm.played()
        // Resumes the paused queue; the recorder from played() confirms a play began.
        vm.togglePlayPause()
        loop { played().isNotEmpty() }
    }

    @Test
    fun queueEditsReachThePlayer() {
        val vm = connected()
        vm.playPlaylist((1..4).map { song("q$it") }, 0)
        vm.pausedAtStart()
        // q1 q2 q3 q4 becomes q1 q4 q2 q3; removing index 2 gives q1 q4 q3; x goes right after the
        // playing q1 and y at the end.
        vm.moveQueueItem(3, 1)
        vm.removeFromQueue(2)
        vm.addToQueueNext(song("x"))
        vm.addToQueueEnd(song("y"))
        assertEquals(listOf("q1", "x", "q4", "q3", "y"), vm.ids())
        assertEquals(vm.ids(), vm.queue.value.map { it.id })
        vm.playQueueItem(2)
        loop { vm.player!!.currentMediaItem?.mediaId == "q4" && vm.currentSong.value?.id == "q4" }
        // Only the songs after q4 go, q3 and y; those before it stay.
        vm.clearUpcomingQueue()
        assertEquals(listOf("q1", "x", "q4"), vm.ids())
        assertEquals(vm.ids(), vm.queue.value.map { it.id })
    }

    @Test
    fun queueRulesKeepThePlayingSong() {
        val vm = connected()
        // On an empty queue, adding next makes the song the whole queue and starts it.
        vm.addToQueueNext(song("only"))
        vm.pausedAtStart()
        assertEquals("only", vm.player!!.currentMediaItem?.mediaId)
        vm.addToQueueEnd(song("b"))
        vm.addToQueueEnd(song("c"))
        // only, b, c becomes b, c, only: the playing song moves to index 2 and both indexes follow
        // it; removing b then brings it to index 1.
        vm.moveQueueItem(0, 2)
        assertEquals(2 to 2, vm.currentIndex.value to vm.player!!.currentMediaItemIndex)
        vm.removeFromQueue(0)
        assertEquals(1, vm.currentIndex.value)
        assertEquals("only", vm.currentSong.value!!.id)
        // Both indexes are out of range for the two-song queue c, only; the final check shows
        // neither changed it, and clearUpcomingQueue has nothing after the playing song to drop.
        vm.moveQueueItem(0, 5)
        vm.playQueueItem(7)
        vm.clearUpcomingQueue()
        assertEquals(listOf("c", "only"), vm.ids())
    }

    @Test
    fun upcomingSongsArePreloadedAndPastOnesLeaveTheCache() {
        val vm = connected()
        val songs = (1..4).map { song("c$it") }
        val cache = AudioCache.getInstance(context)
        // A song counts as cached when any bytes are stored for its resolved URL from offset 0,
        // with no length limit.
        fun cached(i: Int) = cache.getCachedBytes(vm.resolveAudioUrlForSong(songs[i]), 0, C.LENGTH_UNSET.toLong()) > 0
        vm.playPlaylist(songs, 0)
        vm.pausedAtStart()
        // The two songs after c1 are preloaded while c1 waits paused.
        loop { cached(1) && cached(2) }
        vm.playQueueItem(3)
        // Jumping to c4 drops c1 and c2 from the cache, while c3, right before the current song,
        // is kept.
        loop { vm.currentIndex.value == 3 && !cached(0) && !cached(1) }
        assertTrue(cached(2))
    }

    @Test
    fun genreRadioPlaysSongsOfItsGenre() {
        val vm = connected()
        val all = listOf(song("r1", "Rock"), song("p1", "Pop"), song("r2", "Hard Rock"), song("s1", "Sertanejo"))
        // The genre is matched by text: "Rock" and "Hard Rock" match "rock", Pop and Sertanejo do
        // not, and the name shown comes out as "Rock".
        vm.playGenreRadio("rock", all)
        loop { vm.player!!.isPlaying }
        assertEquals(setOf("r1", "r2"), vm.ids().toSet())
        assertTrue(vm.player!!.currentMediaItem!!.mediaId in setOf("r1", "r2"))
        assertEquals(true to "Rock", vm.isRadioActive.value to vm.radioGenreName.value)
        assertEquals(Player.REPEAT_MODE_ALL, vm.player!!.repeatMode)
        vm.stopRadioMode()
        assertFalse(vm.isRadioActive.value)
    }

    @Test
    fun downloadedSongPlaysWithTheServerDownAndRemovingItTakesItAway() {
        val vm = connected()
        val offline = OfflineMusicManager.getInstance(context)
        vm.playSong(song("o1"))
        vm.pausedAtStart()
        // The download counts as finished once the song is in downloadedSongs and its toast is the
        // latest one.
        vm.downloadCurrentSong()
        loop { "o1" in offline.downloadedSongs.value && ShadowToast.getTextOfLatestToast() == "Download seguro concluído: Música o1" }
        // From here every stream request gets 503, so the next play can only come from the
        // downloaded file.
        TestHost.script("api/stream.php", 503, "{}")
        val played = vm.played()
        vm.playSong(song("o1"))
        loop { "o1" in played() }
        assertEquals("file", vm.player!!.currentMediaItem!!.requestMetadata.mediaUri!!.scheme)
        // a new quality leaves the downloaded song on its file
        vm.setAudioQuality(AudioQuality.MEDIUM)
        assertEquals("file", vm.player!!.currentMediaItem!!.requestMetadata.mediaUri!!.scheme)
        vm.removeCurrentSongOffline()
        loop { "o1" !in offline.downloadedSongs.value && ShadowToast.getTextOfLatestToast() == "Música removida dos downloads." }
        assertNull(offline.getOfflineFile("o1"))
        // Scripts cleared so the batch download can reach the stream again.
        TestHost.clearScripts()
        // ignoreWifiCheck lets the batch run without a Wi-Fi connection in the test.
        runBlocking { offline.downloadBatch(listOf(song("o2"), song("o3")), ignoreWifiCheck = true) }
        assertTrue(offline.downloadedSongs.value.containsAll(setOf("o2", "o3")))
    }

    @Test
    fun finishedPlayReachesTheStatsAndListeningStatsAndBringsTheReferralBonus() {
        // Bia registers first, and her referral code is read from the data of the referral call
        // made with her token.
        val referrer = JSONObject(TestHost.post("api/clients/register.php",
            JSONObject().put("nome", "Bia").put("email", "bia.player@mail.test").put("senha", "bia-senha").toString())).getString("token")
        val code = JSONObject(TestHost.post("api/referral/code", null, referrer)).getJSONObject("data").getString("codigo")
        // Caio registers with Bia's code and then becomes the signed-in user, so his play counts
        // for the referral.
        TestHost.post("api/clients/register.php", JSONObject().put("nome", "Caio").put("email", "caio.player@mail.test")
            .put("senha", "caio-senha").put("codigo_indicacao", code).toString())
        TestHost.signIn("caio-senha", "Caio")
        val stats = ListeningStatsManager.getInstance(context)
        val playedBefore = stats.getSummary().totalSongsPlayed
        val vm = connected()
        vm.playSong(song("st1"))
        // The 3-second song plays to its end, which is what sends the reports.
        loop { vm.player!!.playbackState == Player.STATE_ENDED }
        // Both the stats and the reproducao reports must arrive for st1, in any order.
        loop { Media.reports.map { it.kind to it.params["song_id"] }.containsAll(listOf("stats" to "st1", "reproducao" to "st1")) }
        // The code sent with stats is the one Caio signed in with.
        assertEquals("caio-senha", Media.reports.first { it.kind == "stats" }.params["code"])
        assertEquals(playedBefore + 1, stats.getSummary().totalSongsPlayed)
        loop { ReferralManager.bonusDialogDetails.value != null }
        // The bonus dialog holds 3 days for the referred user; dismissBonus clears it so later
        // tests start without it.
        assertEquals(3, ReferralManager.bonusDialogDetails.value!!.dias_indicado)
        ReferralManager.dismissBonus()
    }

    /** Each song adds what was heard of it (a seek skips the rest) to the listening time, as the player leaves it. */
    @Test
    fun timeHeardReachesTheListeningStats() {
        // A new app process: the singleton keeps the context of the test that made it.
        ListeningStatsManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val heard = context.getSharedPreferences("listening_stats_prefs", 0)
        val vm = connected()
        // The stand-in's songs of 254 s and 246 s, heard from 4:04 and 3:50 to their ends.
        for ((id, from) in listOf("104" to 244_000L, "110" to 230_000L)) {
            vm.playSong(song(id))
            vm.pausedAtStart()
            vm.seekTo(from)
            vm.play()
            loop { vm.player!!.playbackState == Player.STATE_ENDED }
        }
        // 254 - 244 = 10 s and 246 - 230 = 16 s heard, 26 s in all; the part skipped by each seek
        // adds nothing.
        assertEquals(10L + 16L, heard.getLong("total_listening_seconds", 0))
    }

    @Test
    fun failingStreamMovesToTheSongsNextUrl() {
        val vm = connected()
        val played = vm.played()
        // The HD URL fails, so the player falls back to the song's next URL, the stream.php one,
        // with one failed attempt recorded for f1.
        vm.playSong(song("f1").copy(streamHd = "${base}audio/quebrado.mp3"))
        loop { "f1" in played() }
        assertTrue(vm.player!!.currentMediaItem!!.requestMetadata.mediaUri.toString().contains("stream.php?id=f1"))
        assertEquals(1, vm.failedUrlAttemptsMap["f1"])
    }

    @Test
    fun songWhoseEveryUrlFailsIsSkipped() {
        val vm = connected()
        val played = vm.played()
        // bad has only a failing URL; once it runs out, the player moves on to good, and bad's
        // attempt count reads 0 afterwards.
        vm.playPlaylist(listOf(Song("bad", "Quebrada", "X", audioUrl = "${base}audio/quebrado.mp3"), song("good")), 0)
        loop { "good" in played() }
        assertEquals(0, vm.failedUrlAttemptsMap["bad"])
    }

    @Test
    fun standInSongStreamsInTheSetQualityAndLowWithTheDataSaver() {
        // Songs fetched from the server carry their own quality URLs, unlike those built by
        // song().
        val songs = TestHost.fetchedSongs(store)
        val vm = connected()
        vm.playSong(songs.getValue("101"))
        loop { Media.streams.any { it.id == "101" } }
        vm.setDataSaverEnabled(true)
        vm.playSong(songs.getValue("102"))
        loop { Media.streams.any { it.id == "102" } }
        // distinct because a song may be requested more than once; 101 comes in the set quality
        // alta_320k and 102, with the data saver on, in baixa_64k.
        assertEquals(listOf(Triple("101", "alta_320k", 200), Triple("102", "baixa_64k", 200)),
            Media.streams.map { Triple(it.id, it.quality, it.status) }.distinct())
    }

    @Test
    fun urlCandidateRules() {
        // The asserts show the order: the chosen quality first, the other quality URLs next, then
        // audioUrl, then a stream.php URL built from driveFileId; streamNormal repeats padrao128k
        // and appears once, " L " is trimmed and the blank previewUrl is left out.
        val s = Song("c", "t", "a", audioUrl = "A", alta320k = "H", padrao128k = "M", streamNormal = "M", baixa64k = " L ", previewUrl = " ", driveFileId = "d1")
        val drive = "${base}api/stream.php?id=d1"
        assertEquals(listOf("H", "M", "L", "A", drive), s.getAudioUrlCandidates(false, AudioQuality.HIGH))
        assertEquals(listOf("M", "H", "L", "A", drive), s.getAudioUrlCandidates(false, AudioQuality.MEDIUM))
        // With the data saver on, the low URL leads whatever quality is set.
        assertEquals(listOf("L", "M", "H", "A", drive), s.getAudioUrlCandidates(true, AudioQuality.HIGH))
        val token = context.getSharedPreferences("app_prefs", 0).getString("auth_token", null)
        // Server stream URLs get the token and then the code; a token already in the URL is kept,
        // and a URL on another host comes back unchanged.
        assertEquals("$drive&token=$token&code=PLAYER-1", PlayerViewModel.appendAuthToStreamUrl(context, drive))
        assertEquals("$drive&token=mine", PlayerViewModel.appendAuthToStreamUrl(context, "$drive&token=mine").substringBefore("&code"))
        assertEquals("http://cdn.test/a.mp3", PlayerViewModel.appendAuthToStreamUrl(context, "http://cdn.test/a.mp3"))
    }

    @Test
    fun savedStateIsRestoredAfterARestartUnlessAPlayIsAlreadyAsked() {
        val vm = connected("before")
        vm.playPlaylist(listOf(song("r1"), song("r2"), song("r3")), 0)
        vm.pausedAtStart()
        // r2 is cached ahead of its turn: the skip and the seek read it from the cache.
        loop { AudioCache.getInstance(context).isCached(vm.resolveAudioUrlForSong(song("r2")), 0, 1) }
        vm.skipToNext()
        loop { vm.player!!.currentMediaItem?.mediaId == "r2" && vm.player!!.playbackState == Player.STATE_READY }
        vm.seekTo(1200)
        loop { vm.player!!.currentPosition == 1200L }
        // Saves the queue, the current song and the 1200 ms position for the next view model to
        // restore.
        vm.savePlayerState()
        // A new key gives a fresh view model, as after a restart; it must restore r2 at 1200 ms,
        // paused, with the whole queue.
        val after = connected("after")
        loop { after.player!!.currentMediaItem?.mediaId == "r2" && after.currentSong.value?.id == "r2" }
        assertEquals(1200L, after.player!!.currentPosition)
        assertEquals(listOf("r1", "r2", "r3"), after.ids())
        assertFalse(after.player!!.playWhenReady)
        // Here initializePlayer is not followed by a wait for the player, so playSong is asked
        // before the saved state can be restored; the ask wins and the queue is n1 alone.
        TestHost.bindPlaybackService()
        val asked = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())["asked", PlayerViewModel::class.java]
        asked.initializePlayer(context)
        asked.playSong(song("n1"))
        loop { asked.player?.currentMediaItem?.mediaId == "n1" }
        assertEquals(listOf("n1"), asked.ids())
        // the songs heard before the restart stay in the history after the song asked
        assertEquals(listOf("n1", "r2", "r1"), asked.recentlyPlayed.value.map { it.id })
    }

    @Test
    fun miniPlayerFullPlayerBannerAndBonusDialogInMusicApp() {
        TestHost.bindPlaybackService()
        val intent = Intent(context, MainActivity::class.java).putExtra("show_player", true)
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("Plano expirado")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Nenhuma música tocando").assertExists()
            lateinit var vm: PlayerViewModel
            // The activity's own view model, the one its screens observe.
            scenario.onActivity { vm = ViewModelProvider(it)[PlayerViewModel::class.java] }
            vm.playSong(song("m1"))
            // The mini player and the full player show the song with its cover (the home's queue lists it too).
            val playing = hasText("Música m1") and hasContentDescription("Capa de Música m1")
            // Two matching nodes while the full player is open: one in the mini player, one in the
            // full player.
            compose.waitUntil(15_000) { compose.onAllNodes(playing).fetchSemanticsNodes().size == 2 }
            compose.onNode(hasContentDescription("Fechar player")).performSemanticsAction(SemanticsActions.OnClick)
            // Closing the full player leaves one match; clicking it reopens the full player, which
            // is then closed again.
            compose.waitUntil(5_000) { compose.onAllNodes(playing).fetchSemanticsNodes().size == 1 }
            compose.onNode(playing).performSemanticsAction(SemanticsActions.OnClick)
            compose.onNode(hasContentDescription("Fechar player")).assertExists().performSemanticsAction(SemanticsActions.OnClick)
            // triggerOpenPlayer opens the full player from the view model's side.
            vm.triggerOpenPlayer()
            compose.waitUntil(5_000) { compose.onAllNodes(hasContentDescription("Fechar player")).fetchSemanticsNodes().isNotEmpty() }
            // Offline mode shows a banner containing "MODO OFFLINE"; it is switched back off so
            // the rest does not run offline.
            OfflineMusicManager.getInstance(context).setOfflineMode(true)
            compose.waitUntil(5_000) { compose.onAllNodes(hasText("MODO OFFLINE", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            OfflineMusicManager.getInstance(context).setOfflineMode(false)
            ReferralManager.triggerBonus(context, BonusDetalhes(dias_indicado = 3))
            // Tapping "Aproveitar" closes the bonus dialog, which clears bonusDialogDetails.
            compose.onNodeWithText("Aproveitar").performClick()
            assertNull(ReferralManager.bonusDialogDetails.value)
        }
    }
}
