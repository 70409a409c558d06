/*
 * Tests MusicAlarmManager's scheduling, the ringing path that a fired alarm starts, snooze,
 * dismiss, re-arming at boot, song sources, and the alarm form. Each test gets a new manager
 * singleton. Alarms are saved, found again among AlarmManager's entries through the alarm id in
 * their PendingIntent, and fired with fireAlarm. The main looper is then drained so the receiver's
 * work runs. Every MediaPlayer the app creates reports a 180-second source, and the last one's
 * shadow is kept for checks on state and source. Ringing is stopped after each test because
 * MusicAlarmSoundPlayer is called statically, so its state outlives a test.
 */
package com.example

import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.api.ServerEndpoints
import com.example.data.repository.MusicCatalogRepository
import com.example.models.MusicAlarm
import com.example.models.MusicAlarmSource
import com.example.models.Song
import com.example.ui.alarm.MusicAlarmManager
import com.example.ui.alarm.MusicAlarmReceiver
import com.example.ui.alarm.MusicAlarmRingingActivity
import com.example.ui.alarm.MusicAlarmScreen
import com.example.ui.alarm.MusicAlarmSoundPlayer
import com.example.ui.home.HomeViewModel
import com.example.ui.playlist.PlaylistViewModel
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The music alarm with Robolectric's AlarmManager, notification manager and MediaPlayer. The app
 * reads the wall clock through Calendar, which Robolectric leaves real, so times are taken from
 * now: the next 00:00 has always passed today, and now + 2 h is always ahead.
 */
@RunWith(RobolectricTestRunner::class)
class MusicAlarmTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so each read returns the shadow of the current application's AlarmManager with
     * what is scheduled at that moment.
     */
    private val alarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private lateinit var manager: MusicAlarmManager
    /**
     * Set by the create listener to the most recently created player's shadow; it stays null until
     * the app creates one.
     */
    private var player: ShadowMediaPlayer? = null
    /**
     * Built from the same base URL the app's endpoints use, so it can be compared directly with
     * the player's source URI.
     */
    private val audio = ServerEndpoints.computeBaseUrl() + "audio/despertar.mp3"
    /**
     * Calendar numbers days 1 (Sunday) to 7 (Saturday).
     */
    private val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
    /**
     * Wraps within 1..7: with today Saturday (7), dayIn(1) = (7 - 1 + 1) % 7 + 1 = 1, Sunday.
     */
    private fun dayIn(n: Int) = (today - 1 + n) % 7 + 1
    private val tomorrow = dayIn(1)

    @Before
    fun setUp() {
        // A new app process: the singleton keeps the context of the test that made it.
        MusicAlarmManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Created after the reset, so the singleton holds this test's application context.
        manager = MusicAlarmManager.getInstance(app)
        // Every data source reports a 180,000 ms duration and no preparation delay, so preparing
        // finishes at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
    }

    @After
    fun tearDown() = MusicAlarmSoundPlayer.stopRinging()

    /**
     * The defaults give a one-time alarm (no days) at 00:00 with no fade-in and no vibration.
     */
    private fun alarm(id: String, hour: Int = 0, minute: Int = 0, days: List<Int> = emptyList(), source: MusicAlarmSource = MusicAlarmSource.SPECIFIC_SONG) =
        MusicAlarm(id = id, label = "Acordar", hour = hour, minute = minute, daysOfWeek = days, musicSource = source,
            songTitle = "Despertar", songArtist = "Ana", songAudioUrl = audio, volumeFadeInSeconds = 0, vibrate = false)

    /**
     * Midnight-based times like this are what the trigger times are compared with: at(1) is
     * tomorrow at 00:00:00.000.
     */
    private fun at(daysAhead: Int, hour: Int = 0, minute: Int = 0) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, daysAhead); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Truncated to the minute because an alarm only holds an hour and a minute; near midnight the
     * result falls on the next day.
     */
    private fun inTwoHours() = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 2); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }

    /**
     * AlarmManager only holds the PendingIntent; its shadow gives back the saved Intent, whose
     * "extra_alarm_id" extra says which alarm it belongs to.
     */
    private fun scheduledFor(id: String) = alarmManager.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.getStringExtra("extra_alarm_id") == id }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Saves [alarm] and fires what AlarmManager holds for it. */
    private fun ring(alarm: MusicAlarm) {
        manager.saveAlarm(alarm)
        // single() fails if saving scheduled nothing or more than one entry for the id.
        alarmManager.fireAlarm(scheduledFor(alarm.id).single())
        // Runs the receiver's work posted to the main looper, so the player, activity and
        // notification exist before the asserts.
        idle()
    }

    /**
     * Null once the receiver has cancelled the ringing notification.
     */
    private val notification get() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(MusicAlarmReceiver.NOTIFICATION_ID)

    @Test
    fun savedAlarmIsScheduledAtItsTime_andAOneTimeAlarmPastTodayTakesTheNextDay() {
        // About two hours ahead on the same day, or early tomorrow if that crosses midnight.
        val time = inTwoHours()
        manager.saveAlarm(alarm("a", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)))
        manager.saveAlarm(alarm("b", 0, 0))
        assertEquals(time.timeInMillis, scheduledFor("a").single().triggerAtTime)
        // Alarm "b" at 00:00 has already passed today, so it is scheduled for tomorrow at 00:00.
        assertEquals(at(1), scheduledFor("b").single().triggerAtTime)
        assertEquals(AlarmManager.RTC_WAKEUP, scheduledFor("b").single().type)
    }

    @Test
    fun firingPlaysTheSongAndShowsTheRingingScreenAndNotification() {
        ring(alarm("a"))
        // STARTED means the player was prepared and started with the alarm's audio URL used as
        // given.
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
        assertEquals(audio, player!!.sourceUri.toString())
        // The receiver starts the ringing screen directly and also puts it on the notification as
        // its full-screen intent.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MusicAlarmRingingActivity::class.java.name, started.component!!.className)
        assertEquals("Despertar", started.getStringExtra(MusicAlarmReceiver.EXTRA_SONG_TITLE))
        val fullScreen = shadowOf(notification!!.fullScreenIntent).savedIntent
        assertEquals(audio, fullScreen.getStringExtra(MusicAlarmReceiver.EXTRA_SONG_AUDIO))
        // a one-time alarm is off once it has rung
        assertFalse(manager.getAlarmById("a")!!.isEnabled)
        // After ringing, the one-time alarm has no entry left in AlarmManager.
        assertTrue(scheduledFor("a").isEmpty())
    }

    @Test
    fun aStreamedSongRingsWithTheSessionsTokenAndCode() {
        // The stream of song 101 on the server TestHost starts; it only answers for a signed-in
        // session.
        val stream = TestHost.startServer() + "api/stream.php?id=101"
        TestHost.resetApp()
        TestHost.signIn("ALARME-1")
        ring(alarm("a").copy(songId = "101", songAudioUrl = stream))
        // The request carries no headers, so the 200 shows the session's token and code are in the
        // URI handed to the player.
        val request = Request.Builder().url(player!!.sourceUri.toString()).build()
        assertEquals(200, OkHttpClient().newCall(request).execute().use { it.code })
    }

    @Test
    fun snoozeFromTheNotificationStopsTheSoundAndRingsAgainMinutesLater() {
        ring(alarm("a").copy(snoozeMinutes = 10))
        // Taken before the action is sent: the snooze must fall 10 minutes (600,000 ms) after some
        // moment between this and the check.
        val before = System.currentTimeMillis()
        notification!!.actions.first { it.title.startsWith("Soneca") }.actionIntent.send()
        idle()
        val snooze = scheduledFor("a").single().triggerAtTime
        assertTrue(snooze in before + 600_000..System.currentTimeMillis() + 600_000)
        // END means the player was released, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, player!!.state)
        assertNull(notification)
    }

    @Test
    fun dismissOnTheRingingScreenStopsTheSound() {
        ring(alarm("a"))
        // the phone is locked as the alarm rings (the screen asks to dismiss the keyguard)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        // Launched with the very intent the receiver started.
        ActivityScenario.launch<MusicAlarmRingingActivity>(shadowOf(app).nextStartedActivity).use { scenario ->
            compose.onNodeWithText("Despertar").assertExists()
            compose.onNodeWithText("Desligar").performClick()
            compose.waitForIdle()
            assertEquals(ShadowMediaPlayer.State.END, player!!.state)
            assertNull(MusicAlarmSoundPlayer.getActiveRingingAlarm())
            // Dismissing also finishes the ringing screen.
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }

    @Test
    fun aRepeatingAlarmIsReArmedForItsNextDay() {
        // With today and tomorrow listed at 00:00, today's time has passed, so it is re-armed for
        // tomorrow (at(1)); unlike a one-time alarm it stays enabled.
        ring(alarm("a", days = listOf(today, tomorrow)))
        assertEquals(at(1), scheduledFor("a").single().triggerAtTime)
        assertTrue(manager.getAlarmById("a")!!.isEnabled)
    }

    @Test
    fun bootReArmsTheEnabledAlarms() {
        // "on" repeats only tomorrow at 00:00; "off" is saved disabled and must stay unscheduled
        // after boot.
        manager.saveAlarm(alarm("on", days = listOf(tomorrow)))
        manager.saveAlarm(alarm("off").copy(isEnabled = false))
        // a reboot clears AlarmManager
        alarmManager.scheduledAlarms.forEach { app.getSystemService(AlarmManager::class.java)!!.cancel(it.operation!!) }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertEquals(at(1), scheduledFor("on").single().triggerAtTime)
        assertTrue(scheduledFor("off").isEmpty())
    }

    @Test
    fun aDeletedOrDisabledAlarmDropsItsPendingSnooze() {
        // Two one-time alarms, each also snoozed for 5 minutes, so both the alarm and its snooze
        // may be in AlarmManager.
        manager.saveAlarm(alarm("a"))
        manager.saveAlarm(alarm("b"))
        manager.snoozeAlarm("a", 5)
        manager.snoozeAlarm("b", 5)
        manager.deleteAlarm("a")
        manager.toggleAlarm("b", false)
        // Deleting one and disabling the other must leave no entry of either kind for both ids.
        assertTrue(scheduledFor("a").isEmpty() && scheduledFor("b").isEmpty())
    }

    @Test
    fun nextTrigger() {
        val two = inTwoHours()
        val day = two.get(Calendar.DAY_OF_WEEK)
        // Example: on a Wednesday (4), dayIn(5) = 2 (Monday) and dayIn(2) = 6 (Friday); the
        // nearest is Friday 00:00, which is at(2).
        fun next(days: List<Int>, hour: Int = 0, minute: Int = 0) = manager.calculateNextTriggerMillis(alarm("x", hour, minute, days))
        // today's day and a time still ahead: today (or past midnight, that next day)
        assertEquals(two.timeInMillis, next(listOf(day), two.get(Calendar.HOUR_OF_DAY), two.get(Calendar.MINUTE)))
        // only today, time passed: a week later
        assertEquals(at(7), next(listOf(today)))
        // the nearest listed day ahead, whatever the list's order
        assertEquals(at(2), next(listOf(dayIn(5), dayIn(2))))
    }

    @Test
    fun favouritesAndLibrarySourcesRingASongOfTheirOwn() = runBlocking {
        // Only "fav1" is listed in "favorite_song_ids", and a second catalog song shows which
        // source was used.
        val fav = Song(id = "fav1", title = "Favorita", artist = "Bia", audioUrl = ServerEndpoints.computeBaseUrl() + "audio/fav1.mp3")
        val repo = MusicCatalogRepository.getInstance(app)
        repo.saveSongs(listOf(fav, Song(id = "other", title = "Outra", artist = "Caio", audioUrl = audio + "?o")))
        app.getSharedPreferences("player_prefs", Context.MODE_PRIVATE).edit().putStringSet("favorite_song_ids", setOf("fav1")).commit()

        // Called directly, without AlarmManager; with songAudioUrl null the song is chosen from
        // the source at ring time.
        MusicAlarmSoundPlayer.startRinging(app, alarm("f", source = MusicAlarmSource.FAVORITES).copy(songAudioUrl = null))
        assertEquals(fav.audioUrl, player!!.sourceUri.toString())
        // The active alarm carries the chosen song's title, not the alarm's "Despertar".
        assertEquals("Favorita", MusicAlarmSoundPlayer.getActiveRingingAlarm()!!.songTitle)
        MusicAlarmSoundPlayer.startRinging(app, alarm("r", source = MusicAlarmSource.RANDOM_LIBRARY).copy(songAudioUrl = null))
        // A random pick can be either saved song, so any catalog URL is accepted.
        assertTrue(repo.getLocalSongs().any { it.audioUrl == player!!.sourceUri.toString() })
    }

    @Test
    fun alarmSavedThroughTheForm() {
        TestHost.startServer()
        TestHost.bindPlaybackService()
        // The saved catalog song is what the form's picker lists as "Manhã — Davi".
        runBlocking { MusicCatalogRepository.getInstance(app).saveSongs(listOf(Song(id = "s9", title = "Manhã", artist = "Davi", audioUrl = audio))) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { it.setContent { MusicAlarmScreen(HomeViewModel(), PlaylistViewModel(), onBack = {}) } }
            compose.onNodeWithContentDescription("Novo alarme").performClick()
            compose.onNode(hasSetTextAction() and hasText("Hora")).performTextReplacement("6")
            compose.onNode(hasSetTextAction() and hasText("Minuto")).performTextReplacement("30")
            // "Seg" toggles Monday, stored as Calendar.MONDAY.
            compose.onNodeWithText("Seg").performClick()
            compose.onNode(hasSetTextAction() and hasText("Nome do alarme")).performTextReplacement("Treino")
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("Manhã — Davi")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Manhã — Davi").performScrollTo().performClick()
            // The first slider on the form sets the target volume to 50; the fade-in is left at
            // its default, which the assert expects to be 30.
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
                .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(50f) }
            compose.onNodeWithText("Salvar alarme").performScrollTo().performClick()
            // After saving, the list shows the time zero-padded as 06:30.
            compose.onNodeWithText("06:30").assertExists()
        }
        val saved = manager.alarms.value.first()
        assertEquals(listOf("Treino", 6, 30, listOf(Calendar.MONDAY), "s9", audio, 50, 30),
            listOf(saved.label, saved.hour, saved.minute, saved.daysOfWeek, saved.songId, saved.songAudioUrl, saved.targetVolumePercent, saved.volumeFadeInSeconds))
        // Saving through the form also schedules exactly one AlarmManager entry for the new alarm.
        assertNotNull(scheduledFor(saved.id).singleOrNull())
    }
}
