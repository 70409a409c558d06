/*
 * Drives the player tools hosted by PlayerToolSheets in MainActivity, with Robolectric's sensor
 * manager, AudioRecord source and audio effects fed values set here. It checks what reaches the
 * player, the view model and the WorkoutBpmManager, AdaptiveVolumeManager and PocketGestureManager
 * singletons. setUp starts the server, registers step detector, accelerometer and proximity
 * sensors, and clears the singletons so each test builds them against its own sensors. Most tests
 * go through withQueuedCatalog or withTool, which queue six one-minute silent songs whose genres
 * give known BPM estimates; the others call the managers directly.
 */
package com.example

import android.Manifest
import android.app.Application
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.audiofx.Equalizer
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.audio.AdaptiveVolumeManager
import com.example.audio.AdaptiveVolumeSettings
import com.example.models.Song
import com.example.sensor.PocketGestureManager
import com.example.ui.PlayerViewModel
import com.example.ui.setSleepTimer
import com.example.ui.tools.PlayerToolSheets
import com.example.workout.WorkoutBpmManager
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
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
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowSensor

/** The player tools of PlayerToolSheets, with Robolectric's sensors, microphone and audio effects fed here. */
@RunWith(RobolectricTestRunner::class)
class PlayerToolsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The shadow of the app's SensorManager, used to add and remove sensors, deliver events and
     * check listeners.
     */
    private val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
    private val step = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR)
    private val accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private val proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY)

    /** Estimated BPM: rock 132, hardstyle 175, HIIT 165, hip hop 140, jazz 85, sertanejo 110. */
    private val catalog by lazy {
        // Every song plays the same silent file; only the genre differs, for the BPM estimate.
        val wav = silentWav()
        listOf("r1" to "Rock", "h1" to "Hardstyle", "w1" to "HIIT", "p1" to "Hip Hop", "j1" to "Jazz", "s1" to "Sertanejo")
            .map { (id, genre) -> Song(id, "$genre Faixa", "Artista $id", genre = genre, audioUrl = wav) }
    }

    @Before
    fun setUp() {
        TestHost.startServer()
        listOf(step, accel, proximity).forEach(sensors::addSensor)
        // The managers are process singletons holding the sensors of the app they started in.
        listOf(WorkoutBpmManager::class.java, AdaptiveVolumeManager::class.java, PocketGestureManager::class.java)
            .forEach { it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) }
    }

    /** Runs what the closed activity left on the main looper: dropped, it leaves Compose without frames in the next test. */
    @After
    fun settle() = shadowOf(Looper.getMainLooper()).idle()

    /** A minute of silent 8 kHz mono WAV, which the service's ExoPlayer plays under Robolectric. */
    private fun silentWav(): String {
        val file = File(app.filesDir, "silence.wav")
        // 8000 samples a second for 60 s at 2 bytes a sample: 960,000 bytes of audio data.
        val n = 8000 * 60 * 2
        // The little-endian bytes of v, as WAV headers store numbers.
        fun le(v: Int, bytes: Int) = ByteArray(bytes) { (v shr (8 * it)).toByte() }
        // Standard 44-byte PCM header: RIFF size 36 + n, a 16-byte fmt chunk with format 1, one
        // channel, 8000 Hz, byte rate 16000, block align 2 and 16 bits, then a data chunk of n
        // zero bytes.
        file.writeBytes("RIFF".toByteArray() + le(36 + n, 4) + "WAVEfmt ".toByteArray() + le(16, 4) + le(1, 2) + le(1, 2) +
            le(8000, 4) + le(16000, 4) + le(2, 2) + le(16, 2) + "data".toByteArray() + le(n, 4) + ByteArray(n))
        return file.toURI().toString()
    }

    /** MainActivity with its player connected and [catalog] queued (paused). */
    private fun withQueuedCatalog(block: (MainActivity, PlayerViewModel) -> Unit) {
        TestHost.bindPlaybackService()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            val vm = ViewModelProvider(activity)[PlayerViewModel::class.java]
            // Waits on the compose clock until the view model has its player.
            compose.waitUntil(10_000) { vm.player != null }
            vm.playPlaylist(catalog, 0)
            // Paused at once, so the songs don't advance while a tool is tested.
            vm.player!!.pause()
            block(activity, vm)
        }
    }

    /** [withQueuedCatalog], its content replaced by the tool host. */
    private fun withTool(tool: String, block: (MainActivity, PlayerViewModel) -> Unit) = withQueuedCatalog { activity, vm ->
        activity.setContent { PlayerToolSheets(tool, vm, catalog, onArtistBio = {}, onClose = {}) }
        compose.waitForIdle()
        block(activity, vm)
    }

    /** Waits in real time for what a background thread (the microphone sampler) posts to the main thread. */
    private fun waitReal(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // Fails the test after 10 s of real time.
            assertTrue(System.currentTimeMillis() < until)
            Thread.sleep(20)
            // Idling after each sleep runs what the background thread posted meanwhile.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun idleFor(seconds: Long) {
        // Advances the main looper's clock, so timers of that many seconds fire without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        compose.waitForIdle()
    }

    private fun send(sensor: Sensor, vararg values: Float) =
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build())

    @Test
    fun stepsAt160PerMinutePlaySongsOfThatPaceInAutoCadence() {
        // With the permission granted, WorkoutBpmManager listens to the step detector rather than
        // the accelerometer.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        withTool("WORKOUT_BPM") { _, vm ->
            compose.onNodeWithText("Sincronia Automática", substring = true).performClick()
            compose.onNodeWithText("Iniciar Treino").performScrollTo().performClick()
            compose.waitForIdle()
            // The starting target is 135 and songs within 18 BPM are queued: Rock 132 and Hip Hop
            // 140.
            assertEquals(listOf("r1", "p1"), vm.queue.value.map { it.id }) // 132 and 140 for the starting 135
            // Twelve steps 375 ms apart are 60000 / 375 = 160 a minute; the target moves into
            // 155..185 and the queue becomes Hardstyle 175 and HIIT 165.
            repeat(12) { if (it > 0) Thread.sleep(375); send(step, 1f) }
            compose.waitForIdle()
            val state = WorkoutBpmManager.getInstance(app).sessionState.value
            assertEquals(12, state.totalSteps)
            assertTrue(state.targetBpm in 155..185)
            assertEquals(setOf("h1", "w1"), vm.queue.value.map { it.id }.toSet())
            // The rebuilt queue plays as a playlist whose id carries the target BPM, and the
            // player holds just those two items.
            assertEquals("workout_${state.targetBpm}", vm.currentPlayingPlaylist.value?.id)
            assertEquals(2, vm.player!!.mediaItemCount)
            compose.onNodeWithText("12").assertExists()
            compose.onNodeWithText("Encerrar Treino").performScrollTo().performClick()
            assertFalse(WorkoutBpmManager.getInstance(app).sessionState.value.isActive)
        }
    }

    @Test
    fun loudMicrophoneRaisesThePlayerVolume() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(a: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Every sample at 20,000 makes a loud, constant signal.
                a.fill(20_000, offset, offset + size)
                return size
            }
        })
        withTool("ADAPTIVE_VOLUME") { _, vm ->
            vm.player!!.volume = 0.2f
            compose.onNodeWithText("Ativar Volume Inteligente").performClick()
            // The microphone is read on a background thread, so this waits in real time.
            waitReal { vm.player!!.volume > 0.6f }
            compose.onNodeWithText("Ativar Volume Inteligente").performClick()
            assertFalse(AdaptiveVolumeManager.getInstance(app).settings.value.isEnabled)
        }
    }

    @Test
    fun waveSkipsToTheNextSongOnlyWithThatGestureOn() {
        withTool("GESTURES") { _, vm ->
            val player = vm.player!!
            val first = player.currentMediaItemIndex
            // A wave is a near reading (0) followed 150 ms later by a far one (5).
            fun wave() { send(proximity, 0f); Thread.sleep(150); send(proximity, 5f); compose.waitForIdle() }
            compose.onNodeWithText("Passar a mão para pular").performClick()
            wave()
            assertEquals(first + 1, player.currentMediaItemIndex)
            compose.onNodeWithText("Passar a mão para pular").performClick()
            Thread.sleep(350)
            // With the gesture off, a second wave leaves the index where the first wave left it.
            wave()
            assertEquals(first + 1, player.currentMediaItemIndex)
        }
    }

    @Test
    fun eqPresetSetsTheBandLevelsOfThePlayersEqualizer() {
        withTool("EQUALIZER") { _, vm ->
            compose.onNodeWithText("Rock").performClick()
            compose.onNodeWithText("Predefinição: Rock").assertExists()
            // Robolectric's effect registry misses SDK 35's native_setup: the model's equalizer is read back.
            val eq = PlayerViewModel::class.java.getDeclaredField("audioFxEqualizer").apply { isAccessible = true }.get(vm) as Equalizer
            // Rock is 4.5, 2.5, -1, 3, 5 dB; the default clarity (40) adds 1.2 dB to the two top bands.
            assertEquals(listOf(450, 250, -100, 420, 620), (0 until 5).map { eq.getBandLevel(it.toShort()).toInt() })
            assertTrue(eq.enabled)
        }
    }

    @Test
    fun sleepTimerPausesWhenItRunsOutAndCancelStopsIt() {
        withTool("SLEEP_TIMER") { _, vm ->
            val player = vm.player!!
            player.play()
            vm.setSleepTimer(60L) // PlayerSleepTimer.kt's seconds
            compose.onNodeWithText("01:00").assertExists()
            compose.onNodeWithText("Cancelar timer").performClick()
            // The cancelled 60-second timer runs out its time without pausing.
            idleFor(61)
            assertTrue(player.playWhenReady)
            // The 15 min preset shows 15:00.
            compose.onNodeWithText("15 min").performClick()
            compose.onNodeWithText("15:00").assertExists()
            // A 1-second timer, run out by the 61 s idle, pauses the player and clears the
            // remaining time.
            vm.setSleepTimer(1)
            idleFor(61)
            assertFalse(player.playWhenReady)
            assertNull(vm.sleepTimerRemainingSeconds.value)
        }
    }

    @Test
    fun oneTapToolsActOnThePlayer() {
        withQueuedCatalog { activity, vm ->
            // Picture-in-picture shows the small player over the app.
            activity.onPictureInPictureModeChanged(true, activity.resources.configuration)
            // In picture-in-picture the small player shows the current song's title; leaving it
            // removes the title.
            compose.onNodeWithText("Rock Faixa").assertExists()
            activity.onPictureInPictureModeChanged(false, activity.resources.configuration)
            compose.onNodeWithText("Rock Faixa").assertDoesNotExist()

            // onClose resets tool, so open() checks that each one-tap tool closes itself after
            // acting.
            var tool by mutableStateOf("")
            var bio: String? = null
            activity.setContent { PlayerToolSheets(tool, vm, catalog, onArtistBio = { bio = it }, onClose = { tool = "" }) }
            fun open(id: String) { tool = id; compose.waitForIdle(); assertEquals("", tool) }
            open("CAR_MODE")
            assertTrue(vm.isCarMode.value)
            open("ARTIST_BIO")
            // The bio is asked for the artist of the current song, r1.
            assertEquals("Artista r1", bio)
            open("RADIO_GENRE")
            assertEquals("Rock", vm.radioGenreName.value)
            // The radio for Rock queues the catalog's only Rock song.
            assertEquals(listOf("r1"), vm.queue.value.map { it.id })
            open("PIP_MODE")
            assertTrue(activity.isInPictureInPictureMode)
        }
    }

    @Test
    fun stepDetectorIsUsedOnlyWhenPresentAndPermittedElseAccelerometerPeaksCount() {
        val manager = WorkoutBpmManager.getInstance(app)
        // Without ACTIVITY_RECOGNITION the manager listens to the accelerometer, though a step
        // detector is present.
        manager.startWorkout()
        assertTrue(sensors.hasListener(manager, accel) && !sensors.hasListener(manager, step))
        // A change over 3.8 m/s² from the last reading is a step, at most one per 250 ms.
        send(accel, 0f, 0f, 15f)
        Thread.sleep(260)
        send(accel, 0f, 0f, 9.8f)
        send(accel, 0f, 0f, 15f)
        // The first two readings are 260 ms apart, and the third comes within 250 ms of the second
        // and is not counted: 2 steps.
        assertEquals(2, manager.sessionState.value.totalSteps)
        manager.stopWorkout()

        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        manager.startWorkout()
        assertTrue(sensors.hasListener(manager, step) && !sensors.hasListener(manager, accel))
        // three steps half a second apart are two strides a second: 120 a minute
        repeat(3) { if (it > 0) Thread.sleep(500); send(step, 1f) }
        // The range leaves room for slack in the sleeps.
        assertTrue(manager.sessionState.value.currentCadenceSpm in 100..120)
        manager.stopWorkout()

        // A new instance is needed to see the removed detector, since the singleton keeps the
        // sensors it started with.
        WorkoutBpmManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        sensors.removeSensor(step)
        val withoutDetector = WorkoutBpmManager.getInstance(app)
        withoutDetector.startWorkout()
        // With no step detector, the accelerometer is used even with the permission.
        assertTrue(sensors.hasListener(withoutDetector, accel))
        withoutDetector.stopWorkout()
    }

    @Test
    fun bpmEstimateAndWorkoutFilter() {
        fun bpm(genre: String?, title: String = "Faixa") = WorkoutBpmManager.estimateSongBpm(Song("x", title, "A", genre = genre))
        // Genres map to fixed BPMs; with no genre the title decides, as "Chill Vibes" gives 85.
        assertEquals(175, bpm("Drum and Bass"))
        assertEquals(128, bpm("Pop Punk")) // the first matching branch wins
        assertEquals(85, bpm(null, "Chill Vibes"))
        // A title with no match gets a value in 105..149 that repeats for the same title.
        val other = bpm(null, "Canção")
        assertTrue(other in 105..149)
        assertEquals(other, bpm(null, "Canção"))

        val manager = WorkoutBpmManager.getInstance(app)
        // Within 18 BPM, closest first; none that close gives the closest ones.
        assertEquals(listOf("w1", "h1"), manager.filterSongsByWorkoutBpm(catalog, 166).map { it.id })
        assertEquals(listOf("j1", "s1"), manager.filterSongsByWorkoutBpm(catalog, 60).take(2).map { it.id })
    }

    @Test
    fun ambientLevelMapsToVolumeWithSensitivityAndSmoothing() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(a: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                a.fill(1000, offset, offset + size) // RMS 1000: 60 dB
                return size
            }
        })
        val manager = AdaptiveVolumeManager.getInstance(app)
        val applied = CopyOnWriteArrayList<Float>()
        // The manager applies volumes from its background thread, hence the thread-safe list.
        manager.onApplyVolume = { applied.add(it) }
        fun firstVolume(settings: AdaptiveVolumeSettings): Float {
            applied.clear()
            manager.updateSettings(settings.copy(isEnabled = true))
            val until = System.currentTimeMillis() + 5_000
            // Polls every 10 ms for up to 5 s; applied.first() fails if no volume came.
            while (applied.isEmpty() && System.currentTimeMillis() < until) Thread.sleep(10)
            // Turned off after the first volume, so each setting is measured from the same start.
            manager.toggleEnabled(false)
            Thread.sleep(100) // the stopped job's cleanup, which clears the shared recorder
            return applied.first()
        }
        // The ambient level moves 30% from 45 dB to 49.5; (49.5 - 35) / 50 = 0.29 of the 0.25..0.95 range.
        assertEquals(0.453f, firstVolume(AdaptiveVolumeSettings(smoothTransition = false)), 0.001f)
        // Sensitivity 2 doubles the fraction to 0.58: 0.25 + 0.58 × 0.7 = 0.656; likewise 0.25 +
        // 0.29 × 0.7 = 0.453 above, and smoothing gives 0.7 + 0.2 × (0.453 - 0.7) ≈ 0.651.
        assertEquals(0.656f, firstVolume(AdaptiveVolumeSettings(smoothTransition = false, sensitivity = 2f)), 0.001f)
        // Smoothing moves the volume 20% from 0.7 toward that target.
        assertEquals(0.651f, firstVolume(AdaptiveVolumeSettings()), 0.001f)
    }
}
