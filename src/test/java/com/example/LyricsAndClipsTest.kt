package com.example

import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.media.RingtoneManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.models.Song
import com.example.ui.PlayerViewModel
import com.example.ui.lyrics.LrcParser
import com.example.ui.lyrics.LyricLine
import com.example.ui.lyrics.LyricsRepository
import com.example.ui.tools.LyricsClipBookmarkTools
import com.example.utils.RingtoneClipHelper
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class LyricsAndClipsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val lrcSong = Song(
        id = "lrc1", title = "Canção Sincronizada", artist = "Banda", durationSeconds = 60,
        lyrics = "[00:05.00]Primeira linha\n[00:12.50]Segunda linha\n[00:20.00]Terceira linha"
    )
    private val plainSong = Song(id = "plain1", title = "Canção Simples", artist = "Banda", lyrics = "Verso um\nVerso dois\nVerso três")
    private var scenario: ActivityScenario<MainActivity>? = null
    private val store = ViewModelStore()

    /** Also runs what is left on the main looper: a dropped Compose apply post would stall the next test (see HomeFeedTest). */
    @After
    fun close() {
        scenario?.close()
        store.clear()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The app with the tool [toolId] of the player's song [song] on screen; its PlayerViewModel. */
    private fun showTool(toolId: String, song: Song): PlayerViewModel {
        lateinit var model: PlayerViewModel
        scenario?.close()
        TestHost.bindPlaybackService()
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            model = ViewModelProvider(activity)[PlayerViewModel::class.java]
            model.initializePlayer(activity)
            model._currentSong.value = song
            activity.setContent { LyricsClipBookmarkTools(toolId, model) {} }
        }
        compose.waitForIdle()
        return model
    }

    /** The stand-in's song [id] as the app fetched it, signed in (its stream asks for the session). */
    private fun standIn(id: String): Song {
        TestHost.startServer()
        TestHost.resetApp()
        TestHost.signIn("LETRA-1")
        return TestHost.fetchedSongs(store).getValue(id)
    }

    @Test
    fun lyricsFollowThePositionAndATapSeeks() {
        val plain = showTool("LYRICS", plainSong)
        plain.seekTo(2_300)
        compose.onNodeWithText("Verso dois").assertIsSelected()
        compose.onNodeWithText("Verso um").performClick()
        assertEquals(0L, plain.currentPosition.value)
        compose.onNodeWithText("Verso um").assertIsSelected()
        // The stand-in's "Céu de Neon" (synced from 0:05) playing: its line follows the song (whose
        // position the player view model reads each 400 ms while it plays); paused, a tap seeks.
        val song = standIn("101")
        val model = showTool("LYRICS", song)
        compose.waitUntil(15_000) { model.player != null }
        model.playSong(song)
        // Here the tone plays in bursts of a few milliseconds: the main clock is run on in steps of 400 ms meanwhile.
        val end = System.currentTimeMillis() + 15_000
        while (model.currentPosition.value < 21_500 && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        model.player!!.pause()
        compose.onNodeWithText("A noite é nossa até o sol chegar").assertIsSelected()
        compose.onNodeWithText("Acendo a cidade inteira").performClick()
        assertEquals(5_000L, model.currentPosition.value)
        compose.onNodeWithText("Acendo a cidade inteira").assertIsSelected()
    }

    @Test
    fun editedLrcIsUsedAfterSavingAndKept() {
        showTool("LYRICS", lrcSong)
        compose.onNodeWithContentDescription("Editar LRC").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("[00:03.00]Verso editado\n[00:09.00]Outro verso")
        compose.onNodeWithText("Salvar e Sincronizar").performClick()
        compose.onNodeWithText("Verso editado").assertExists()
        compose.onNodeWithText("Primeira linha").assertDoesNotExist()
        // A new read of the repository (as after a restart) finds the edited LRC in the app's storage.
        assertEquals(LyricLine(9_000, "Outro verso"), LyricsRepository.getLyricsForSong(lrcSong, app)!!.lines[1])
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun verseCardIsSharedAsAnImage() {
        val model = showTool("LYRICS", lrcSong)
        model.seekTo(13_000)
        compose.onNodeWithContentDescription("Criar Card de Letra").performClick()
        compose.onNodeWithText("“Segunda linha”").assertExists()
        compose.onNodeWithText("Compartilhar").performClick()
        compose.waitUntil(15_000) { shadowOf(app).peekNextStartedActivity() != null }
        val chooser = shadowOf(app).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", send.type)
        val image = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.soundhub.player.fileprovider", image.authority)
        val png = app.contentResolver.openInputStream(image)!!.use { it.readBytes() }
        assertEquals("PNG", String(png, 1, 3))
        // The card as the dialog shows it: 0.8 wide per high, the first theme's background (#121212 halfway down).
        val card = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(0.8, card.width.toDouble() / card.height, 0.01)
        val left = card.getPixel(card.width / 30, card.height / 2)
        assertTrue(Integer.toHexString(left), listOf(16, 8, 0).all { abs((left shr it and 0xFF) - 0x12) <= 2 })
    }

    @Test
    fun notificationClipLandsInMediaStoreAndStartAfterEndShowsTheError() {
        val media = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        val song = standIn("104")
        showTool("RINGTONE", song)
        compose.onNodeWithContentDescription("Início do trecho").performSemanticsAction(SemanticsActions.SetProgress) { it(20f) }
        compose.onNodeWithContentDescription("Fim do trecho").performSemanticsAction(SemanticsActions.SetProgress) { it(30f) }
        compose.onNodeWithText("Notificação").performClick()
        compose.onNodeWithText("Salvar Trecho").performClick()
        compose.waitUntil(15_000) { media.rows[1]?.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0 }
        // Making it the default runs on the main thread after that: waited for until the save is done.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Som de notificação definido!").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(true, media.rows[1]!!.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION))
        assertEquals(10.0, wavSeconds(media.files[1]!!.readBytes()), 0.001)
        // The app may write the settings here: the clip is the default notification sound.
        assertEquals(media.uris[1], RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION))

        // In a dialog opened anew: under the test's dispatcher the save's last step resumes off the main thread,
        // and about 1 run in 15 the first dialog's button was seen to stay on "Processando..." with nothing pending.
        showTool("RINGTONE", song)
        compose.onNodeWithContentDescription("Início do trecho").performSemanticsAction(SemanticsActions.SetProgress) { it(50f) }
        compose.onNodeWithText("Salvar Trecho").performClick()
        compose.waitUntil(15_000) {
            compose.onAllNodesWithText("Erro: O início do trecho precisa ser antes do fim.").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Salvar Trecho").assertExists()
    }

    @Test
    fun bookmarkAtThirtySecondsSeeksThereAndTheLoopReturnsToItsStart() {
        val model = showTool("BOOKMARKS", lrcSong)
        model.seekTo(30_000)
        compose.onNodeWithText("Nome do marcador").performTextInput("Refrão")
        compose.onNodeWithText("Marcar 0:30").performClick()
        model.seekTo(0)
        compose.onNodeWithText("Refrão").performClick()
        assertEquals(30_000L, model.currentPosition.value)
        compose.onNodeWithContentDescription("Loop A-B").performClick()
        model.seekTo(51_000) // past the 20-second loop's end
        compose.waitForIdle()
        assertEquals(30_000L, model.currentPosition.value)
    }

    @Test
    fun lrcParserReadsEachTagAndFraction() {
        // One fraction digit, a tag with no verse and a line with no tag are skipped; two tags give two lines, sorted.
        val lines = LrcParser.parseLrc("[00:20.5]sem\n[01:02.123][00:10.50]dois tempos\n[00:01.00]\ntexto solto")
        assertEquals(listOf(LyricLine(10_500, "dois tempos"), LyricLine(62_123, "dois tempos")), lines)
        assertEquals("[00:10.50]dois tempos\n[01:02.12]dois tempos", LrcParser.toLrc(lines))
    }

    @Test
    fun clipCuttingFollowsTheFormatsFrames() {
        // WAV: whole sample blocks of [1 s, 3.5 s), stereo 16-bit at 8 kHz.
        val cutWav = RingtoneClipHelper.cutClip(wav(seconds = 5, channels = 2), 1_000, 3_500)
        assertEquals("wav", cutWav.extension)
        assertEquals(2.5, wavSeconds(cutWav.bytes), 0.0001)
        // MP3 (MPEG-1 layer III, 128 kbit/s, 44.1 kHz: 417-byte frames of 1152 samples) after an
        // ID3 tag and a Xing frame: the frames starting in [1 s, 2 s), the Xing frame left out.
        val frame = ByteArray(417).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte() }
        val xing = frame.copyOf().also { "Xing".toByteArray().copyInto(it, 36) }
        val mp3 = byteArrayOf(0x49, 0x44, 0x33, 4, 0, 0, 0, 0, 0, 0) + xing + (1..200).flatMap { frame.asList() }
        val cutMp3 = RingtoneClipHelper.cutClip(mp3, 1_000, 2_000)
        val frameMs = 1152 * 1000.0 / 44100
        assertEquals((Math.ceil(2_000 / frameMs) - Math.ceil(1_000 / frameMs)).toInt() * 417, cutMp3.bytes.size)
        assertTrue(cutMp3.bytes.asList().windowed(417, 417).all { it == frame.asList() })
        // A start past the audio's end, and a format that isn't WAV or MP3, end with the code's error.
        assertEquals("O trecho começa depois do fim da música.",
            assertThrows(IllegalStateException::class.java) { RingtoneClipHelper.cutClip(mp3, 9_000, 9_500) }.message)
        assertThrows(IllegalStateException::class.java) { RingtoneClipHelper.cutClip(ByteArray(2000) { 7 }, 0, 1_000) }
    }

    private fun wav(seconds: Int, channels: Int = 1, rate: Int = 8000): ByteArray {
        val size = seconds * rate * 2 * channels
        return ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + size).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channels.toShort()).putInt(rate)
            .putInt(rate * 2 * channels).putShort((2 * channels).toShort()).putShort(16)
            .put("data".toByteArray()).putInt(size).array()
    }

    /** The length of a 44-byte-header WAV: its data size over its byte rate. */
    private fun wavSeconds(bytes: ByteArray): Double {
        val header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals(bytes.size - 44, header.getInt(40))
        return header.getInt(40) / header.getInt(28).toDouble()
    }
}

/** The device's media store: rows by id and the file written for each. */
class FakeMediaStore : ContentProvider() {
    val rows = mutableMapOf<Long, ContentValues>()
    val files = mutableMapOf<Long, File>()
    val uris = mutableMapOf<Long, Uri>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = rows.size + 1L
        rows[id] = ContentValues(values)
        return ContentUris.withAppendedId(uri, id).also { uris[id] = it }
    }
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        rows[ContentUris.parseId(uri)]?.putAll(values)
        return 1
    }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = files.getOrPut(ContentUris.parseId(uri)) { File.createTempFile("media", ".bin") }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null
}
