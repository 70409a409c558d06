/*
 * Rings a music alarm: it loops a song or a system sound at alarm volume and can vibrate, keeping
 * the one player, vibrator and ringing alarm in this singleton's shared state. startRinging first
 * stops any earlier ring, then picks the song from the alarm's source. It then chooses a
 * downloaded file, an authenticated stream or a system default sound, and prepares the player
 * asynchronously. Once the player is prepared, it sets the volume directly or fades it in on a
 * main-thread coroutine, and player errors switch to the default alarm ringtone. stopRinging
 * undoes all of this and clears the ringing alarm.
 */
package com.example.ui.alarm

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log

import com.example.data.repository.MusicCatalogRepository
import com.example.models.MusicAlarm
import com.example.models.MusicAlarmSource
import com.example.models.Song
import com.example.ui.OfflineMusicManager
import com.example.ui.PlayerViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/** The alarm naming [song] (null names none): the song the ringing screen shows and the player plays. */
internal fun MusicAlarm.withSong(song: Song?) = copy(
    songId = song?.id, songTitle = song?.title, songArtist = song?.artist,
    songCoverUrl = song?.coverUrl, songAudioUrl = song?.getEffectiveAudioUrl(false)
)

object MusicAlarmSoundPlayer {
    private const val TAG = "MusicAlarmSoundPlayer"
    // The SupervisorJob keeps one failed fade coroutine from cancelling the scope, so later fades
    // can still launch on the main thread.
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    
    // The one current player; the fade loop stops stepping once stopRinging sets this to null.
    private var mediaPlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null
    private var activeRingingAlarm: MusicAlarm? = null
    // stopRinging cancels the vibrator only while this flag is set.
    private var isVibrating = false
    private var fadeJob: Job? = null

    // Null while nothing rings; startRinging sets it after the source song is chosen, and
    // stopRinging clears it.
    fun getActiveRingingAlarm(): MusicAlarm? = activeRingingAlarm

    fun startRinging(context: Context, alarm: MusicAlarm) {
        // This releases any earlier player, fade and vibration so two rings never overlap. Because
        // it also clears activeRingingAlarm, the assignment below has to come after it.
        stopRinging(context)
        // The alarm as it rings, naming the song its source picked (the receiver shows that one)
        val alarm = withSourceSong(context, alarm)
        activeRingingAlarm = alarm

        // Start playing tune / default system alarm ringtone
        try {
            // A null or blank song URL falls back to the default alarm, then notification, then
            // ringtone sound. A downloaded song rings from its file; a stream carries the session's
            // token and code, as the player's requests do.
            val offlineFile = alarm.songId?.let { OfflineMusicManager.getInstance(context).getOfflineFile(it) }
            // A downloaded file wins over a stream URL, and a stream URL wins over the system
            // defaults.
            val audioUri = if (offlineFile != null) {
                Uri.fromFile(offlineFile)
            } else if (!alarm.songAudioUrl.isNullOrBlank()) {
                Uri.parse(PlayerViewModel.appendAuthToStreamUrl(context, alarm.songAudioUrl))
            } else {
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                    ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            }

            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()

            val player = MediaPlayer()
            player.setAudioAttributes(audioAttributes)
            player.isLooping = true // Always loop! Ring continuously until stopped

            try {
                player.setDataSource(context, audioUri)
                // prepareAsync returns at once; playback begins only in the prepared listener set
                // below.
                player.prepareAsync()
            } catch (e: Exception) {
                Log.e(TAG, "Error setting data source $audioUri, falling back to default alarm ringtone", e)
                // reset clears looping along with the data source, so looping is set again. If
                // this fallback throws too, the outer catch logs it and mediaPlayer is never
                // assigned.
                player.reset()
                player.isLooping = true
                val defaultAlarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                player.setDataSource(context, defaultAlarmUri)
                player.prepareAsync()
            }
            // Stored before preparation finishes, so stopRinging can release a player that is
            // still preparing.
            mediaPlayer = player

            player.setOnPreparedListener { mp ->
                try {
                    // Percent becomes a 0..1 gain clamped to at least 0.1, e.g. 0 gives 0.1, 60
                    // gives 0.6 and 150 gives 1.0.
                    val targetVolume = (alarm.targetVolumePercent / 100f).coerceIn(0.1f, 1.0f)
                    val fadeInSeconds = alarm.volumeFadeInSeconds
                    // The fade starts from 0.05, the same value the fade loop begins counting
                    // from.
                    if (fadeInSeconds > 0) {
                        // Start from very quiet
                        mp.setVolume(0.05f, 0.05f)
                        mp.start()
                        startVolumeFadeIn(mp, targetVolume, fadeInSeconds)
                    } else {
                        mp.setVolume(targetVolume, targetVolume)
                        mp.start()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error starting playback in onPrepared", e)
                }
            }

            // Reuses the same player with the default alarm ringtone, prepared synchronously.
            // Returning true marks the error as handled.
            player.setOnErrorListener { _, what, extra ->
                Log.e(TAG, "MediaPlayer error: what=$what, extra=$extra. Falling back to system ringtone.")
                try {
                    player.reset()
                    player.isLooping = true
                    val defaultAlarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                    player.setDataSource(context, defaultAlarmUri)
                    player.prepare()
                    player.start()
                } catch (inner: Exception) {
                    Log.e(TAG, "Fallback ringtone failed", inner)
                }
                true
            }

            // Start vibration if enabled
            if (alarm.vibrate) {
                startVibration(context)
            }

        } catch (e: Exception) {
            Log.e(TAG, "Failed to start ringing alarm", e)
        }
    }

    /**
     * FAVORITES, PLAYLIST and RANDOM_LIBRARY pick their song as the alarm rings: one of the saved
     * favourites, of the catalog's playlist or of the whole library, at random. A source with no
     * song to pick keeps the song the alarm names (a playlist alarm names one of its songs).
     */
    private fun withSourceSong(context: Context, alarm: MusicAlarm): MusicAlarm {
        // Specific-song alarms keep the song they already name.
        if (alarm.musicSource == MusicAlarmSource.SPECIFIC_SONG) return alarm
        val repo = MusicCatalogRepository.getInstance(context)
        val pool = when (alarm.musicSource) {
            // An unknown playlist id gives an empty pool.
            MusicAlarmSource.PLAYLIST -> repo.playlistsFlow.value.find { it.id == alarm.playlistId }?.songs.orEmpty()
            MusicAlarmSource.FAVORITES -> {
                // Favourites are song ids in shared preferences; a missing set means no
                // favourites.
                val ids = context.getSharedPreferences("player_prefs", Context.MODE_PRIVATE).getStringSet("favorite_song_ids", null).orEmpty()
                // runBlocking holds the calling thread until the local library is loaded.
                runBlocking { repo.getLocalSongs() }.filter { it.id in ids }
            }
            else -> runBlocking { repo.getLocalSongs() }
        }
        // An empty pool returns the alarm unchanged.
        return pool.randomOrNull()?.let { alarm.withSong(it) } ?: alarm
    }

    private fun startVolumeFadeIn(player: MediaPlayer, targetVolume: Float, seconds: Int) {
        // Only one fade runs at a time; starting a new one cancels the old.
        fadeJob?.cancel()
        fadeJob = scope.launch {
            // Ten steps per second. For example, 3 seconds toward 0.6 gives 30 steps of (0.6 −
            // 0.05) / 30 ≈ 0.018, one every 100 ms.
            val steps = (seconds * 10).coerceAtLeast(1) // 100ms resolution
            val stepDelay = 100L
            var currentVolume = 0.05f
            val increment = (targetVolume - currentVolume) / steps
            
            for (i in 0 until steps) {
                // Ends early on cancellation or once stopRinging has cleared the player.
                if (!isActive || mediaPlayer == null) break
                currentVolume += increment
                currentVolume = currentVolume.coerceAtMost(targetVolume)
                try {
                    player.setVolume(currentVolume, currentVolume)
                } catch (ex: Exception) {
                    break
                }
                delay(stepDelay)
            }
            // Ensure final volume
            try {
                // Runs even after an early break, so the target is reached. On a released player
                // it throws, and the catch swallows that.
                player.setVolume(targetVolume, targetVolume)
            } catch (ex: Exception) {
                // Ignore
            }
        }
    }

    private fun startVibration(context: Context) {
        try {
            val v = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                vibratorManager?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
            vibrator = v
            // Set even when no vibrator was found; stopRinging's null-safe cancel covers that
            // case.
            isVibrating = true

            // Timings in milliseconds: no delay, 800 on, 400 off, 800 on, 400 off, 1000 on. Repeat
            // index 0 loops the whole pattern until it is cancelled.
            val pattern = longArrayOf(0, 800, 400, 800, 400, 1000)
            v?.vibrate(VibrationEffect.createWaveform(pattern, 0))
        } catch (e: Exception) {
            Log.e(TAG, "Error starting vibration", e)
        }
    }

    // Every step checks for null, so calling this with nothing ringing only resets the fields.
    fun stopRinging(context: Context? = null) {
        fadeJob?.cancel()
        fadeJob = null

        try {
            mediaPlayer?.let { player ->
                if (player.isPlaying) {
                    player.stop()
                }
                // The player is always released; the finally block clears the field even when stop
                // or release throws.
                player.release()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping media player", e)
        } finally {
            mediaPlayer = null
        }

        try {
            if (isVibrating) {
                vibrator?.cancel()
                isVibrating = false
                vibrator = null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping vibration", e)
        }

        // Cleared last, after sound and vibration have been stopped.
        activeRingingAlarm = null
    }
}
