/*
 * Backs the player screens with one view model that owns a Media3 MediaController connected to
 * PlaybackService and mirrors its state in StateFlows for the UI. Playback requests turn Song
 * lists into MediaItems. Each item uses a downloaded file when OfflineMusicManager has one, and
 * otherwise a stream URL that resolveAudioUrlForSong picks and appendAuthToStreamUrl signs with
 * the session token and user code. The controller connects asynchronously in initializePlayer, so
 * until then player calls do nothing and playPlaylist parks its request for later. The kept
 * playlist field has to mirror the controller's item list index for index, since queue edits
 * change both. Equalizer settings, favourites, recent songs, quality, data saver and the last
 * queue live in the player_prefs SharedPreferences, while a sleep timer and a position poller run
 * in a Main-dispatcher scope that onCleared cancels.
 */
package com.example.ui

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.Virtualizer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.example.api.ApiClient
import com.example.models.AudioQuality
import com.example.models.Playlist
import com.example.models.RadioStation
import com.example.models.Song
import com.example.sensor.PocketGestureManager
import com.example.utils.AccountBlockManager
import com.example.utils.SongBookmarkManager
import com.google.common.util.concurrent.ListenableFuture
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

class PlayerViewModel : ViewModel() {

    /**
     * Null until the MediaController future completes in initializePlayer, and again after
     * onCleared; control methods use it through ?. so calls made before connection are skipped
     * without error.
     */
    val player: Player?
        get() = _player

    /**
     * Application context saved by initializePlayer; used to sign stream URLs and to refresh the
     * preload cache, with ApiClient.appContext as the fallback while it is still null.
     */
    private var appContext: Context? = null

    /**
     * Current stream quality; loaded from the audio_quality_preference key in initializePlayer and
     * read as the default quality whenever a stream URL is resolved.
     */
    internal val _audioQuality = MutableStateFlow(AudioQuality.HIGH)
    val audioQuality: StateFlow<AudioQuality> = _audioQuality.asStateFlow()

    /**
     * Uses the view model's own context when set, otherwise ApiClient.appContext; with both null
     * only the in-memory ApiClient.authToken can be added, because every preference lookup then
     * yields null.
     */
    fun appendAuthToStreamUrl(url: String): String = appendAuthToStreamUrl(appContext ?: ApiClient.appContext, url)

    companion object {
        /** [url] with the session's token and the user's code added when it is a stream.php URL. */
        fun appendAuthToStreamUrl(context: Context?, url: String): String {
            // Only stream.php URLs are changed; downloaded-file URIs and any other URL pass
            // through as given. The match is case-sensitive.
            if (!url.contains("stream.php", ignoreCase = false)) return url
        
            try {
                // Reads the app_prefs file, which is separate from the player_prefs file the view
                // model keeps its own state in.
                val prefs = context?.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            
                // Tenta recuperar o token da sessão primeiro (memória ou preferências)
                val token = ApiClient.authToken
                    ?: prefs?.getString("auth_token", null)
                    ?: prefs?.getString("token", null)
            
                // Busca o código do usuário (a senha salva não vai na URL)
                val userCode = prefs?.getString("user_codigo", null)
                    ?: prefs?.getString("codigo_usuario", null)
            
                // Example: a URL ending in stream.php?id=7, with token abc and user code 42, comes
                // out ending in stream.php?id=7&token=abc&code=42, the values being added as
                // encoded query parameters by Uri.Builder.
                val builder = Uri.parse(url).buildUpon()
            
                // Adiciona o token se a URL ainda não tiver um
                if (!token.isNullOrBlank() && !url.contains("token=", ignoreCase = false)) {
                    builder.appendQueryParameter("token", token)
                }
            
                // Adiciona o código se a URL ainda não tiver code= nem codigo=
                if (!userCode.isNullOrBlank() && !url.contains("code=", ignoreCase = false) && !url.contains("codigo=", ignoreCase = false)) {
                    builder.appendQueryParameter("code", userCode)
                }
            
                return builder.build().toString()
            } catch (e: Exception) {
                // Any failure while reading preferences or building the URI falls back to the
                // unsigned URL, so playback still gets something to try.
                return url
            }
        }
    }

    /**
     * The default arguments read the data saver and quality flows at call time. Callers that build
     * many items read them once and pass them in, so every item in one batch uses the same
     * settings.
     */
    fun resolveAudioUrlForSong(song: Song, isDataSaver: Boolean = _dataSaverEnabled.value, quality: AudioQuality = _audioQuality.value): String {
        // The song picks its URL from the data saver flag and the quality. When that is blank the
        // preview URL is tried, and with neither an empty string is returned, which
        // updatePreloadAndEvictionCache filters out.
        val rawUrl = song.getEffectiveAudioUrl(isDataSaver, quality)
        
        return if (!rawUrl.isNullOrBlank()) {
            appendAuthToStreamUrl(rawUrl)
        } else {
            val previewUrl = song.previewUrl
            if (!previewUrl.isNullOrBlank()) {
                appendAuthToStreamUrl(previewUrl)
            } else {
                ""
            }
        }
    }

    fun setAudioQuality(quality: AudioQuality) {
        // Choosing the quality already in effect returns here, so nothing is persisted or rebuilt.
        if (_audioQuality.value == quality) return
        _audioQuality.value = quality
        sharedPreferences?.edit()?.putString("audio_quality_preference", quality.key)?.apply()
        
        // Without a connected player or a current song only the preference changes; items built
        // later pick up the new quality.
        val p = player ?: return
        val current = _currentSong.value ?: return
        
        val wasPlaying = p.isPlaying
        val currentPosition = p.currentPosition
        // Index, position and playing state are captured before the item is replaced, because
        // replacing the current item can move the player off that point.
        val idx = p.currentMediaItemIndex
        
        val isDataSaver = _dataSaverEnabled.value
        val resolvedUrl = resolveAudioUrlForSong(current, isDataSaver, quality)
        // A downloaded copy does not depend on stream quality, so a song with an existing offline
        // file is left as it is.
        val localFile = offlineMusicManager?.getOfflineFile(current.id)
        
        if (resolvedUrl.isNotBlank() && (localFile == null || !localFile.exists())) {
            val coverSrc = current.getEffectiveCoverUrl(isDataSaver)
            val coverUri = coverSrc?.takeIf { it.isNotBlank() }?.let { Uri.parse(it) }
            val metadata = MediaMetadata.Builder()
                .setTitle(current.title)
                .setArtist(current.artist)
                .apply {
                    if (coverUri != null) setArtworkUri(coverUri)
                }.build()
                
            val uri = Uri.parse(resolvedUrl)
            val updatedMediaItem = MediaItem.Builder()
                .setMediaId(current.id)
                .setUri(uri)
                .setRequestMetadata(
                    MediaItem.RequestMetadata.Builder()
                        .setMediaUri(uri)
                        .build()
                )
                .setMediaMetadata(metadata)
                .build()
                
            try {
                // Only the current item is rebuilt; the other items in the player keep the URLs
                // they were created with until the queue is built again.
                p.replaceMediaItem(idx, updatedMediaItem)
                // Seeking back to the captured index and position lets the song continue instead
                // of restarting, and play is called again only if it was playing before.
                p.seekTo(idx, currentPosition)
                if (wasPlaying) {
                    p.play()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        // Re-sync preload cache configurations
        appContext?.let {
            // The upcoming songs' URLs depend on the quality, so the preload set is refreshed with
            // URLs for the new setting.
            updatePreloadAndEvictionCache(it)
        }
    }

    /**
     * Asks AudioPreloader to fetch the next two songs in play order and to evict the songs played
     * before the previous one. It needs a connected player, a current index of at least 0 and a
     * non-empty playlist, and otherwise returns without doing anything.
     */
    internal fun updatePreloadAndEvictionCache(context: Context) {
        val p = player ?: return
        val currentIndex = p.currentMediaItemIndex
        if (currentIndex < 0) return
        if (playlist.isEmpty()) return
        
        val isDataSaver = _dataSaverEnabled.value
        val quality = _audioQuality.value
        
        val timeline = p.currentTimeline
        val shuffleModeEnabled = p.shuffleModeEnabled
        val repeatMode = p.repeatMode
        
        // Determine the next 2 playable indices in timeline or sequence
        val nextIndices = mutableListOf<Int>()
        // The timeline honours shuffle and repeat; when it is empty, plain sequential order
        // without wrap-around is used instead.
        val nextIdx1 = if (!timeline.isEmpty) {
            timeline.getNextWindowIndex(currentIndex, repeatMode, shuffleModeEnabled)
        } else {
            if (currentIndex + 1 < playlist.size) currentIndex + 1 else -1
        }
        
        // Example: index 5 of 10 with repeat off and no shuffle gives next indices 6 and 7. At
        // index 9 with repeat all they are 0 and 1, and at index 9 with repeat off the timeline
        // returns the unset index (-1), so nothing is preloaded.
        if (nextIdx1 != -1 && nextIdx1 in playlist.indices) {
            nextIndices.add(nextIdx1)
            
            // Predict second next based on current state
            val nextIdx2 = if (!timeline.isEmpty) {
                timeline.getNextWindowIndex(nextIdx1, repeatMode, shuffleModeEnabled)
            } else {
                if (nextIdx1 + 1 < playlist.size) nextIdx1 + 1 else -1
            }
            
            // With repeat one the timeline returns the same index at every step, so nextIdx1 is
            // the current song and nextIdx2 equals it; this check keeps that index from being
            // listed twice.
            if (nextIdx2 != -1 && nextIdx2 in playlist.indices && nextIdx2 != nextIdx1) {
                nextIndices.add(nextIdx2)
            }
        }
        
        // Songs whose URL resolves to blank are dropped, and an empty result skips the preloader
        // call below.
        val urlsToCache = nextIndices.mapNotNull { idx ->
            playlist.getOrNull(idx)?.let { song ->
                resolveAudioUrlForSong(song, isDataSaver, quality)
            }
        }.filter { it.isNotBlank() }
        
        if (urlsToCache.isNotEmpty()) {
            AudioPreloader.preloadNextSongs(context, urlsToCache)
        }

        // Songs played before the previous one leave the disk cache; the previous one stays for
        // "Anterior". Walking back in play order (shuffle included) without wrapping around.
        val pastIndices = mutableListOf<Int>()
        // The walk uses REPEAT_MODE_OFF whatever the real repeat mode is, so it stops at the first
        // song in play order instead of circling a repeat-all timeline forever.
        if (!timeline.isEmpty) {
            // The first step lands on the previous song, which is skipped so it stays cached, and
            // collection starts one step further back. Example: current index 5 without shuffle
            // gives past indices 3, 2, 1 and 0.
            var i = timeline.getPreviousWindowIndex(currentIndex, Player.REPEAT_MODE_OFF, shuffleModeEnabled)
            if (i != C.INDEX_UNSET) i = timeline.getPreviousWindowIndex(i, Player.REPEAT_MODE_OFF, shuffleModeEnabled)
            while (i != C.INDEX_UNSET) {
                pastIndices.add(i)
                i = timeline.getPreviousWindowIndex(i, Player.REPEAT_MODE_OFF, shuffleModeEnabled)
            }
        } else {
            // The fallback without a timeline keeps the same rule: current index 5 gives 0 until
            // 4, that is 0 to 3, and for index 0 or 1 the range is empty.
            pastIndices.addAll(0 until currentIndex - 1)
        }
        val currentUrl = playlist.getOrNull(currentIndex)?.let { resolveAudioUrlForSong(it, isDataSaver, quality) }
        // A past URL equal to the current one or to one being preloaded, such as the same song
        // queued twice, is kept in the cache, and repeated URLs are sent only once.
        val pastUrls = pastIndices.mapNotNull { idx -> playlist.getOrNull(idx)?.let { resolveAudioUrlForSong(it, isDataSaver, quality) } }
            .filter { it.isNotBlank() && it != currentUrl && it !in urlsToCache }.distinct()
        if (pastUrls.isNotEmpty()) {
            AudioPreloader.evictPastSongs(context, pastUrls)
        }
    }

    internal val _currentSong = MutableStateFlow<Song?>(null)
    val currentSong: StateFlow<Song?> = _currentSong.asStateFlow()

    internal val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    /**
     * With no replay, an event emitted while nobody collects is lost. The one-slot buffer lets
     * tryEmit succeed while a collector is busy, and a second event in that window is dropped
     * because tryEmit returns false.
     */
    private val _openPlayerEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val openPlayerEvent: SharedFlow<Unit> = _openPlayerEvent.asSharedFlow()

    fun triggerOpenPlayer() {
        // tryEmit never suspends, so this can be called from a plain click handler outside any
        // coroutine.
        _openPlayerEvent.tryEmit(Unit)
    }

    internal val _isShuffleEnabled = MutableStateFlow(false)
    val isShuffleEnabled: StateFlow<Boolean> = _isShuffleEnabled.asStateFlow()

    // Repeat: 0 = Off, 1 = Repeat One, 2 = Repeat All
    internal val _repeatMode = MutableStateFlow(Player.REPEAT_MODE_OFF)
    val repeatMode: StateFlow<Int> = _repeatMode.asStateFlow()

    private val _currentPosition = MutableStateFlow<Long>(0L)
    val currentPosition: StateFlow<Long> = _currentPosition.asStateFlow()

    internal val _duration = MutableStateFlow<Long>(0L)
    val duration: StateFlow<Long> = _duration.asStateFlow()

    internal val _sleepTimerRemainingSeconds = MutableStateFlow<Long?>(null)
    val sleepTimerRemainingSeconds: StateFlow<Long?> = _sleepTimerRemainingSeconds.asStateFlow()
    /**
     * Holds the single countdown; starting a new timer or cancelling replaces or clears it.
     */
    private var sleepTimerJob: Job? = null

    /**
     * Minutes become seconds, so 15 gives 900; zero or a negative number clears the timer instead
     * of starting one.
     */
    fun setSleepTimer(minutes: Int) = startSleepTimer(minutes * 60L)

    /** The sleep timer in seconds (PlayerSleepTimer.kt's extension too): one job, which cancel stops. */
    internal fun startSleepTimer(totalSeconds: Long) {
        // The previous countdown is cancelled first, so two jobs never decrement the same flow.
        sleepTimerJob?.cancel()
        if (totalSeconds <= 0) {
            _sleepTimerRemainingSeconds.value = null
            return
        }
        _sleepTimerRemainingSeconds.value = totalSeconds

        // Ticks once a second on the Main-dispatcher scope: 900 seconds publishes 899, 898 and so
        // on down to 0, then the flow becomes null. Cancelling the job between ticks means the
        // pause below never runs.
        sleepTimerJob = scope.launch {
            var remaining = totalSeconds
            while (remaining > 0) {
                kotlinx.coroutines.delay(1000)
                remaining--
                _sleepTimerRemainingSeconds.value = remaining
            }
            _sleepTimerRemainingSeconds.value = null
            // The playing flag is cleared here as well as the player being paused, so the UI shows
            // paused even when player is null.
            _isPlaying.value = false
            player?.pause() // Pausa a reprodução quando o tempo termina (também se estiver carregando)
        }
    }

    fun cancelSleepTimer() {
        // Unlike startSleepTimer(0), this also drops the job reference.
        sleepTimerJob?.cancel()
        sleepTimerJob = null
        _sleepTimerRemainingSeconds.value = null
    }

    private val _currentPlayingPlaylist = MutableStateFlow<Playlist?>(null)
    val currentPlayingPlaylist: StateFlow<Playlist?> = _currentPlayingPlaylist.asStateFlow()

    // Estado para rastrear o modo de rádio por gênero ativo
    private val _isRadioActive = MutableStateFlow<Boolean>(false)
    val isRadioActive: StateFlow<Boolean> = _isRadioActive.asStateFlow()

    private val _radioGenreName = MutableStateFlow<String?>(null)
    val radioGenreName: StateFlow<String?> = _radioGenreName.asStateFlow()

    /**
     * Loaded from favorite_song_ids in initializePlayer, but only while the in-memory set is still
     * empty.
     */
    private val _favoriteSongIds = MutableStateFlow<Set<String>>(emptySet())
    val favoriteSongIds: StateFlow<Set<String>> = _favoriteSongIds.asStateFlow()

    /**
     * Marca ou desmarca uma música como favorita e salva localmente
     */
    fun toggleFavorite(song: Song) {
        // Working on a copy makes the assigned set a new, unequal value, so the StateFlow emits;
        // changing the old set in place and assigning it back would not notify collectors.
        val current = _favoriteSongIds.value.toMutableSet()
        if (current.contains(song.id)) {
            current.remove(song.id)
        } else {
            current.add(song.id)
        }
        _favoriteSongIds.value = current
        // The whole set is written on each toggle, and apply saves it in the background.
        sharedPreferences?.edit()?.putStringSet("favorite_song_ids", current)?.apply()
    }

    fun isFavorite(songId: String): Boolean {
        return _favoriteSongIds.value.contains(songId)
    }

    private val _recentlyPlayed = MutableStateFlow<List<Song>>(emptyList())
    val recentlyPlayed: StateFlow<List<Song>> = _recentlyPlayed.asStateFlow()

    // Estado da fila de reprodução
    internal val _queue = MutableStateFlow<List<Song>>(emptyList())
    val queue: StateFlow<List<Song>> = _queue.asStateFlow()

    /**
     * Index in playlist of the song the UI treats as current; addToQueueNext and
     * clearUpcomingQueue use it to decide where to insert or what to keep, so it has to agree with
     * the player's currentMediaItemIndex.
     */
    internal val _currentIndex = MutableStateFlow<Int>(0)
    val currentIndex: StateFlow<Int> = _currentIndex.asStateFlow()

    // Estado do AutoMode para Carro
    private val _isCarMode = MutableStateFlow<Boolean>(false)
    val isCarMode: StateFlow<Boolean> = _isCarMode.asStateFlow()

    // ==================== ESTADO DO EQUALIZADOR ====================

    // Instâncias dos efeitos de áudio do Android
    private var audioFxBassBoost: BassBoost? = null
    private var audioFxEqualizer: Equalizer? = null
    private var audioFxVirtualizer: Virtualizer? = null
    private var audioFxLoudness: android.media.audiofx.LoudnessEnhancer? = null
    private var audioFxBalance: android.media.audiofx.DynamicsProcessing? = null
    /**
     * Session id the effect objects were built for; applyAudioEffects compares it with
     * PlaybackService.currentAudioSessionId and rebuilds every effect when they differ.
     */
    private var audioFxSessionId = C.AUDIO_SESSION_ID_UNSET

    private val _isEqEnabled = MutableStateFlow(true)
    val isEqEnabled: StateFlow<Boolean> = _isEqEnabled.asStateFlow()

    private val _selectedPreset = MutableStateFlow("Flat")
    val selectedPreset: StateFlow<String> = _selectedPreset.asStateFlow()

    // Níveis de 5 faixas de frequência (-12f a 12f dB)
    private val _bandLevels = MutableStateFlow<List<Float>>(listOf(0f, 0f, 0f, 0f, 0f))
    val bandLevels: StateFlow<List<Float>> = _bandLevels.asStateFlow()

    // Efeitos Extras (0 a 100)
    private val _bassBoost = MutableStateFlow(50f)
    val bassBoost: StateFlow<Float> = _bassBoost.asStateFlow()

    private val _virtualizer = MutableStateFlow(30f)
    val virtualizer: StateFlow<Float> = _virtualizer.asStateFlow()

    private val _clarity = MutableStateFlow(40f)
    val clarity: StateFlow<Float> = _clarity.asStateFlow()

    private val _loudness = MutableStateFlow(0f)
    val loudness: StateFlow<Float> = _loudness.asStateFlow()

    // Balance L/R (-1.0 a 1.0)
    private val _balance = MutableStateFlow(0f)
    val balance: StateFlow<Float> = _balance.asStateFlow()

    // Mapeamento de Predefinições (dB offsets)
    val eqPresetsMap = mapOf(
        "Flat" to listOf(0f, 0f, 0f, 0f, 0f),
        "Rock" to listOf(4.5f, 2.5f, -1.0f, 3.0f, 5.0f),
        "Pop" to listOf(-1.0f, 2.0f, 4.0f, 2.5f, -1.5f),
        "Jazz" to listOf(3.0f, 2.0f, 1.0f, 2.5f, 3.5f),
        "Eletrônica" to listOf(6.0f, 4.0f, 0.0f, 3.0f, 6.0f),
        "Funk / Hip-Hop" to listOf(7.5f, 5.0f, -0.5f, 2.0f, 3.0f),
        "Sertanejo" to listOf(2.0f, 3.0f, 3.5f, 2.0f, 1.0f),
        "Heavy Metal" to listOf(5.0f, 1.5f, -2.0f, 4.0f, 3.0f),
        "Clássica" to listOf(4.0f, 3.0f, 2.0f, 2.5f, 4.0f),
        "Acústico" to listOf(3.0f, 1.5f, 2.0f, 3.5f, 2.5f),
        "Reforço Graves" to listOf(8.0f, 6.0f, 1.0f, 0.0f, -1.0f),
        "Reforço Agudos" to listOf(-2.0f, 0.0f, 2.0f, 6.0f, 8.0f)
    )

    // ==================== MÉTODOS DE EQUALIZADOR ====================

    /**
     * Ativa ou desativa o Equalizador e Efeitos Sonoros no player local.
     */
    fun setEqEnabled(enabled: Boolean) {
        _isEqEnabled.value = enabled
        applyAudioEffects()
        saveEqState()
    }

    /**
     * Define uma Predefinição de Equalizador com offsets específicos.
     */
    fun setPreset(presetName: String) {
        // The name is stored even when it is not in eqPresetsMap, in which case the band levels
        // stay as they were.
        _selectedPreset.value = presetName
        val presetLevels = eqPresetsMap[presetName]
        if (presetLevels != null) {
            _bandLevels.value = presetLevels
        }
        applyAudioEffects()
        saveEqState()
    }

    /**
     * Define o ganho (em dB) de uma faixa de frequência específica do equalizador.
     */
    fun setBandLevel(bandIndex: Int, levelDb: Float) {
        // Indices outside 0..4 are ignored. Example: setBandLevel(2, 15f) stores 12 in the third
        // band and relabels the preset as Personalizado.
        if (bandIndex in 0..4) {
            val updated = _bandLevels.value.toMutableList()
            updated[bandIndex] = levelDb.coerceIn(-12f, 12f)
            _bandLevels.value = updated
            _selectedPreset.value = "Personalizado"
            applyAudioEffects()
            saveEqState()
        }
    }

    /**
     * Ajusta a força do efeito Reforço de Graves (0.0 a 100.0).
     */
    fun setBassBoost(value: Float) {
        _bassBoost.value = value.coerceIn(0f, 100f)
        applyAudioEffects()
        saveEqState()
    }

    /**
     * Ajusta a amplitude espacial do Som Estéreo Virtualizer (0.0 a 100.0).
     */
    fun setVirtualizer(value: Float) {
        _virtualizer.value = value.coerceIn(0f, 100f)
        applyAudioEffects()
        saveEqState()
    }

    /**
     * Ajusta a aspereza/presença Auditiva (0.0 a 100.0).
     */
    fun setClarity(value: Float) {
        _clarity.value = value.coerceIn(0f, 100f)
        applyAudioEffects()
        saveEqState()
    }

    /**
     * Ajusta o ganho de Loudness/Volume Base (-6.0dB a 6.0dB).
     */
    fun setLoudness(value: Float) {
        _loudness.value = value.coerceIn(-6f, 6f)
        applyAudioEffects()
        saveEqState()
    }

    /**
     * Ajusta o balanço estéreo panoramico Esquerda/Direita (-1.0 a 1.0).
     */
    fun setBalance(value: Float) {
        _balance.value = value.coerceIn(-1f, 1f)
        applyAudioEffects()
        saveEqState()
    }

    /**
     * Reseta o Equalizador para seus ajustes de fábrica zerados (Flat).
     */
    fun resetEq() {
        // Resets to the same defaults as the field initialisers, including bass 50, virtualizer 30
        // and clarity 40, so a reset does not turn the extra effects off.
        _isEqEnabled.value = true
        _selectedPreset.value = "Flat"
        _bandLevels.value = listOf(0f, 0f, 0f, 0f, 0f)
        _bassBoost.value = 50f
        _virtualizer.value = 30f
        _clarity.value = 40f
        _loudness.value = 0f
        _balance.value = 0f
        applyAudioEffects()
        saveEqState()
    }

    /**
     * Aplica o estado do EQ à sessão de áudio do ExoPlayer do PlaybackService: as 5 faixas no
     * Equalizer (a clareza soma até +3 dB de presença às duas mais agudas), graves, som 3D e
     * loudness nos seus efeitos e o balanço como ganho de entrada por canal (API 28+). Os efeitos são criados
     * na primeira aplicação e recriados quando a sessão muda.
     */
    private fun applyAudioEffects() {
        try {
            // Without a connected controller the effects are left alone, which is why
            // restoreEqState is run again after connection.
            player ?: return
            val sessionId = PlaybackService.currentAudioSessionId
            // With no session published by the service there is nothing to attach to; the settings
            // stay in the flows and are applied on a later call.
            if (sessionId == C.AUDIO_SESSION_ID_UNSET) return
            if (sessionId != audioFxSessionId) {
                // Effects bound to the old session are released before new ones are made, so only
                // one set of native effects is held at a time.
                listOf(audioFxEqualizer, audioFxBassBoost, audioFxVirtualizer, audioFxLoudness, audioFxBalance).forEach { it?.release() }
                audioFxEqualizer = Equalizer(0, sessionId)
                audioFxBassBoost = BassBoost(0, sessionId)
                audioFxVirtualizer = Virtualizer(0, sessionId)
                audioFxLoudness = android.media.audiofx.LoudnessEnhancer(sessionId)
                audioFxBalance = if (android.os.Build.VERSION.SDK_INT >= 28) {
                    // DynamicsProcessing exists from API 28; when it is unavailable or its
                    // creation fails, balance is not applied while the other effects still work.
                    runCatching { android.media.audiofx.DynamicsProcessing(0, sessionId, null) }.getOrNull()
                } else null
                audioFxSessionId = sessionId
            }
            val enabled = _isEqEnabled.value
            audioFxEqualizer?.let { eq ->
                val bands = eq.numberOfBands.toInt()
                for (band in 0 until bands) {
                    // Com outro número de faixas no aparelho, cada uma segue a faixa da tela na mesma posição relativa.
                    val uiBand = band * 5 / bands
                    // Clarity 40 adds 40 / 100 × 3 = 1.2 dB to the device bands mapped to screen
                    // bands 3 and 4.
                    val presence = if (uiBand >= 3) _clarity.value / 100f * 3f else 0f
                    // Loudness negativo abaixa todas as faixas (o LoudnessEnhancer só amplifica).
                    val level = _bandLevels.value[uiBand] + presence + _loudness.value.coerceAtMost(0f)
                    // Equalizer band levels are in millibels, hence the factor 100: Rock's fifth
                    // band of 5.0 dB plus 1.2 dB of clarity gives 620.
                    eq.setBandLevel(band.toShort(), Math.round(level * 100).toShort())
                }
                // One switch turns every effect on or off together; their levels are still written
                // while disabled, so turning the switch back on restores them at once.
                eq.enabled = enabled
            }
            // BassBoost and Virtualizer strengths run from 0 to 1000, so the 0–100 slider is
            // multiplied by 10, and bass 50 becomes 500.
            audioFxBassBoost?.let { it.setStrength((_bassBoost.value * 10).toInt().toShort()); it.enabled = enabled }
            audioFxVirtualizer?.let { it.setStrength((_virtualizer.value * 10).toInt().toShort()); it.enabled = enabled }
            // Only positive loudness reaches the LoudnessEnhancer, in millibels, so 6 dB becomes
            // 600; negative loudness was already subtracted from the bands above and arrives here
            // as 0.
            audioFxLoudness?.let { it.setTargetGain((_loudness.value.coerceAtLeast(0f) * 100).toInt()); it.enabled = enabled }
            audioFxBalance?.let { dp ->
                // O lado oposto ao balanço é atenuado: 0,5 à direita deixa o esquerdo a -6 dB.
                fun sideDb(level: Float) = if (level <= 0.001f) -60f else 20f * kotlin.math.log10(level)
                runCatching {
                    // Positive balance attenuates channel 0 and negative balance channel 1.
                    // Balance 1 puts channel 0 at -60 dB, while balance -0.25 leaves channel 0 at
                    // 0 dB and sets channel 1 to 20 × log10(0.75), about -2.5 dB.
                    dp.setInputGainbyChannel(0, sideDb(1f - _balance.value.coerceAtLeast(0f)))
                    dp.setInputGainbyChannel(1, sideDb(1f + _balance.value.coerceAtMost(0f)))
                    dp.enabled = enabled
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Salva as configurações de EQ selecionadas em arquivos de Preferências Compartilhadas.
     */
    private fun saveEqState() {
        try {
            sharedPreferences?.edit()?.apply {
                putBoolean("eq_enabled", _isEqEnabled.value)
                putString("eq_preset", _selectedPreset.value)
                // Bands are stored as comma-joined text such as 4.5,2.5,-1.0,3.0,5.0, which
                // restoreEqState splits again.
                putString("eq_bands", _bandLevels.value.joinToString(","))
                putFloat("eq_bass_boost", _bassBoost.value)
                putFloat("eq_virtualizer", _virtualizer.value)
                putFloat("eq_clarity", _clarity.value)
                putFloat("eq_loudness", _loudness.value)
                putFloat("eq_balance", _balance.value)
                apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lê as configurações de EQ salvas nas preferências e restaura no carregamento.
     */
    private fun restoreEqState() {
        try {
            sharedPreferences?.let { prefs ->
                _isEqEnabled.value = prefs.getBoolean("eq_enabled", true)
                _selectedPreset.value = prefs.getString("eq_preset", "Flat") ?: "Flat"
                
                val bandsStr = prefs.getString("eq_bands", "0,0,0,0,0") ?: "0,0,0,0,0"
                val parsedBands = bandsStr.split(",").mapNotNull { it.toFloatOrNull() }
                // A saved list that does not parse to exactly five numbers, such as 1,2,x,4,5,
                // leaves the current levels in place.
                if (parsedBands.size == 5) {
                    _bandLevels.value = parsedBands
                }
                
                _bassBoost.value = prefs.getFloat("eq_bass_boost", 50f)
                _virtualizer.value = prefs.getFloat("eq_virtualizer", 30f)
                _clarity.value = prefs.getFloat("eq_clarity", 40f)
                _loudness.value = prefs.getFloat("eq_loudness", 0f)
                _balance.value = prefs.getFloat("eq_balance", 0f)
                
                // Applies what was just read, which only takes effect once the controller and an
                // audio session exist.
                applyAudioEffects()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setCarMode(enabled: Boolean) {
        _isCarMode.value = enabled
    }

    fun toggleCarMode() {
        _isCarMode.value = !_isCarMode.value
    }

    /**
     * Adiciona uma música à lista de tocadas recentemente e salva localmente
     */
    fun addToRecentlyPlayed(song: Song) {
        val currentList = _recentlyPlayed.value.toMutableList()
        currentList.removeAll { it.id == song.id }
        currentList.add(0, song)
        // Example: with recents A, B, C, playing B gives B, A, C; a song is moved to the front
        // rather than duplicated, and only the 20 newest entries are kept.
        val limitedList = currentList.take(20).toList()

        _recentlyPlayed.value = limitedList

        try {
            // Saved as JSON with the same adapter that initializePlayer and restorePlayerState
            // read it back with.
            val json = songListAdapter.toJson(limitedList)
            sharedPreferences?.edit()?.putString("recently_played", json)?.apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Seta a playlist que está atualmente em reprodução
     */
    fun setCurrentPlayingPlaylist(playlist: Playlist?) {
        _currentPlayingPlaylist.value = playlist
    }

    fun clearCurrentPlayingPlaylist() {
        _currentPlayingPlaylist.value = null
    }

    private var offlineMusicManager: OfflineMusicManager? = null
    private var controllerFuture: ListenableFuture<MediaController>? = null
    @SuppressLint("UnsafeOptInUsageError", "UnstableApi")
    internal var _player: Player? = null
    private var positionUpdaterJob: Job? = null

    // Playlist em sincronia com o player
    internal var playlist: List<Song> = emptyList()

    // Estado da Economia de Dados para Streaming Mobile
    internal val _dataSaverEnabled = MutableStateFlow(false)
    val dataSaverEnabled: StateFlow<Boolean> = _dataSaverEnabled.asStateFlow()

    // Requisição de reprodução guardada até o controlador do player ficar pronto
    private var pendingPlayRequest: Triple<List<Song>, Int, Playlist?>? = null

    // Contador de músicas tocadas desde a última verificação de status da conta
    internal var songsPlayedSinceLastStatusCheck = 0

    // Contagem em memória das falhas por URL de stream
    internal val failedUrlAttemptsMap = mutableMapOf<String, Int>()

    /**
     * A scope of its own, separate from viewModelScope, running on the main thread; onCleared
     * cancels it, which stops the sleep timer, the position updater, the bookmark loop and the
     * account poller.
     */
    internal val scope = CoroutineScope(Dispatchers.Main + Job())

    private var sharedPreferences: SharedPreferences? = null

    // The A-B loop of the song's bookmarks (PlayerBookmarkLoop), started with the player.
    private var bookmarkLoopJob: Job? = null

    // Moshi and adapter for saving/restoring player state
    private val moshi = Moshi.Builder().build()
    private val songListType = Types.newParameterizedType(List::class.java, Song::class.java)
    /**
     * One adapter serialises List<Song> for both the recent songs and the saved queue.
     */
    private val songListAdapter = moshi.adapter<List<Song>>(songListType)

    /**
     * Inicializa o controlador de reprodução em segundo plano (Media3 Session)
     */
    fun initializePlayer(context: Context) {
        appContext = context.applicationContext
        // Started once per view model, because later calls see the job reference already set.
        if (bookmarkLoopJob == null) bookmarkLoopJob = scope.launch { PlayerBookmarkLoop(this@PlayerViewModel, SongBookmarkManager.getInstance(context)).run() }
        
        // Injeta o delegate para bloqueio em ciclo de vida de Reprodução
        AccountBlockManager.registerPlayerViewModel(this)
        // The account poller runs on the IO dispatcher inside the view model's scope, so onCleared
        // stops it.
        scope.launch(Dispatchers.IO) {
            PlayerViewModelAccountPoller(context.applicationContext, this@PlayerViewModel).poll(this)
        }

        // The offline manager and preferences are created once and reused on later calls.
        if (offlineMusicManager == null) {
            offlineMusicManager = OfflineMusicManager.getInstance(context)
        }
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("player_prefs", Context.MODE_PRIVATE)
        }

        // Load favorites from SharedPreferences at startup
        val savedFavorites = sharedPreferences?.getStringSet("favorite_song_ids", emptySet()) ?: emptySet()
        // Saved favourites never overwrite a set that is already filled in memory.
        if (savedFavorites.isNotEmpty() && _favoriteSongIds.value.isEmpty()) {
            _favoriteSongIds.value = savedFavorites
        }

        // Carregar histórico recente antes de qualquer reprodução
        if (_recentlyPlayed.value.isEmpty()) {
            sharedPreferences?.getString("recently_played", null)?.let { json ->
                runCatching { songListAdapter.fromJson(json) }.getOrNull()?.let { _recentlyPlayed.value = it }
            }
        }

        // Carregar preferência de Economia de Dados do SharedPreferences
        _dataSaverEnabled.value = sharedPreferences?.getBoolean("data_saver_enabled", false) ?: false

        // Carregar preferência de qualidade do SharedPreferences
        val savedQuality = sharedPreferences?.getString("audio_quality_preference", "high")
        // With nothing saved the key defaults to high before fromKey maps it.
        _audioQuality.value = AudioQuality.fromKey(savedQuality)

        // Se o player já está inicializado, não faz nada
        if (_player != null) {
            return
        }

        val sessionToken = SessionToken(context, ComponentName(context, PlaybackService::class.java))
        // buildAsync returns at once, and the connection completes later on the main executor
        // passed to addListener.
        controllerFuture = MediaController.Builder(context, sessionToken).buildAsync()

        controllerFuture?.addListener({
            // The future is complete when this listener runs, so get does not block; a failed
            // connection makes it throw here instead.
            _player = controllerFuture?.get()
            
            _player?.addListener(PlayerViewModelListener(this, context))

            // Polling starts only now because it reads the player's position and duration.
            startPositionUpdater()

            // Inicia a escuta de gestos do PocketGestureManager para controlar a reprodução
            val gestureManager = PocketGestureManager.getInstance(context)
            // Gesture callbacks call the view model's own methods, which re-post to the main
            // looper when called from another thread.
            gestureManager.onSkipNext = { skipToNext() }
            gestureManager.onTogglePlayPause = { togglePlayPause() }
            gestureManager.onPause = { pause() }
            gestureManager.onResume = { play() }
            gestureManager.onShuffle = { toggleShuffle() }
            gestureManager.startListening()

            // Se houver uma requisição de reprodução pendente, executa ela agora
            pendingPlayRequest?.let { request ->
                pendingPlayRequest = null
                // A request made before connection wins over the saved queue. restoreEqState is
                // called on this path because the other path gets it through restorePlayerState.
                restoreEqState()
                playPlaylist(request.first, request.second, request.third)
            } ?: run {
                restorePlayerState()
            }

        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * Restore the last played song and its position from SharedPreferences
     */
    private fun restorePlayerState() {
        // Restore EQ settings
        restoreEqState()

        // Restaurar músicas recentemente tocadas (histórico local)
        val savedRecents = sharedPreferences?.getString("recently_played", null)
        // Reloads the recent songs from preferences, replacing whatever initializePlayer already
        // loaded.
        if (savedRecents != null) {
            try {
                songListAdapter.fromJson(savedRecents)?.let { list ->
                    _recentlyPlayed.value = list
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val savedPlaylistJson = sharedPreferences?.getString("playlist", null)
        val savedIndex = sharedPreferences?.getInt("current_index", 0) ?: 0
        val savedPosition = sharedPreferences?.getLong("current_position", 0L) ?: 0L

        // The saved queue is loaded into the player and prepared but not played, so the UI shows
        // the saved song at the saved position.
        if (savedPlaylistJson != null) {
            try {
                val list = songListAdapter.fromJson(savedPlaylistJson)
                if (!list.isNullOrEmpty()) {
                    playlist = list
                    // A saved index past the end of the list gives a null current song.
                    _currentSong.value = playlist.getOrNull(savedIndex)
                    
                    val isDataSaver = _dataSaverEnabled.value
                    val quality = _audioQuality.value
                    val mediaItems = playlist.map { song ->
                        val cover = song.getEffectiveCoverUrl(isDataSaver)
                        val coverUri = cover?.takeIf { it.isNotBlank() }?.let { Uri.parse(it) }
                        val metadata = MediaMetadata.Builder()
                            .setTitle(song.title)
                            .setArtist(song.artist)
                            .apply {
                                if (coverUri != null) setArtworkUri(coverUri)
                            }.build()

                        // Built like playPlaylist's items, except that downloaded files get no
                        // MIME type here.
                        val localFile = offlineMusicManager?.getOfflineFile(song.id)
                        if (localFile != null && localFile.exists()) {
                            val localUri = Uri.fromFile(localFile)
                            MediaItem.Builder()
                                .setMediaId(song.id)
                                .setUri(localUri)
                                .setRequestMetadata(MediaItem.RequestMetadata.Builder().setMediaUri(localUri).build())
                                .setMediaMetadata(metadata)
                                .build()
                        } else {
                            val resolvedUrl = resolveAudioUrlForSong(song, isDataSaver, quality)
                            val mediaUri = Uri.parse(resolvedUrl)
                            MediaItem.Builder()
                                .setMediaId(song.id)
                                .setUri(mediaUri)
                                .setRequestMetadata(MediaItem.RequestMetadata.Builder().setMediaUri(mediaUri).build())
                                .setMediaMetadata(metadata)
                                .build()
                        }
                    }

                    // The saved index and position are passed along so preparing starts at the
                    // point where playback stopped.
                    player?.setMediaItems(mediaItems, savedIndex, savedPosition)
                    player?.prepare()
                    _currentPosition.value = savedPosition
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Save the current playlist, current item index and playback position to SharedPreferences
     */
    fun savePlayerState() {
        // Nothing is written without a player or with an empty playlist, so clearing the queue
        // does not erase the last saved one.
        try {
            player?.let { p ->
                val currentIndex = p.currentMediaItemIndex
                val currentPosition = p.currentPosition
                if (playlist.isNotEmpty()) {
                    val json = songListAdapter.toJson(playlist)
                    sharedPreferences?.edit()
                        ?.putString("playlist", json)
                        ?.putInt("current_index", currentIndex)
                        ?.putLong("current_position", currentPosition)
                        ?.apply()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun startPositionUpdater() {
        // Any earlier loop is cancelled, so only one updater writes the position flow.
        positionUpdaterJob?.cancel()
        positionUpdaterJob = scope.launch {
            while (isActive) {
                if (_isPlaying.value && player != null) {
                    player?.let { p ->
                        val pos = p.currentPosition
                        val validatedPos = pos.coerceAtLeast(0L)
                        
                        // Evita atualizações frequentes no StateFlow se a posição permanecer a mesma
                        // ou se houver uma diferença irrelevante (até 200ms)
                        if (kotlin.math.abs(validatedPos - _currentPosition.value) > 200L) {
                            _currentPosition.value = validatedPos
                        }
                        
                        val dur = p.duration
                        // The player's own duration wins once known; C.TIME_UNSET and zero mean it
                        // is not known yet.
                        if (dur != C.TIME_UNSET && dur > 0) {
                            if (_duration.value != dur) {
                                _duration.value = dur
                            }
                        } else {
                            // Fallback: se o player ainda não souber a duração,
                            // usa a duração em segundos informada na própria música
                            val songDurSecs = _currentSong.value?.durationSeconds
                            if (songDurSecs != null && songDurSecs > 0) {
                                // Example: durationSeconds 215 gives 215000 ms.
                                val songDurMs = songDurSecs.toLong() * 1000L
                                if (_duration.value != songDurMs) {
                                    _duration.value = songDurMs
                                }
                            }
                        }
                    }
                    delay(400L) // Atualiza a cada 400ms enquanto estiver tocando
                } else {
                    // While paused or disconnected, the loop only checks once a second and writes
                    // nothing.
                    delay(1000L)
                }
            }
        }
    }

    /**
     * Reproduz uma música única
     */
    fun playSong(song: Song) {
        // Ao reproduzir uma música única, desativamos qualquer estado de rádio por gênero ativo
        _isRadioActive.value = false
        _radioGenreName.value = null
        // playPlaylist with a null playlist clears the radio flags again, so a single song always
        // ends radio mode.
        playPlaylist(listOf(song), 0, null)
    }

    /**
     * Inicia a Rádio Online de um gênero musical específico, filtrando as músicas de acordo com o gênero.
     */
    fun playGenreRadio(genre: String, allSongs: List<Song>) {
        // Trimmed and lower-cased, so Funk and funk pick the same rule.
        val gClean = genre.trim().lowercase()

        // Filtra músicas mapeadas por palavra-chave no gênero ou título
        val filtered = allSongs.filter { song ->
            val g = song.genre?.lowercase() ?: ""
            val t = song.title.lowercase()
            val a = song.artist.lowercase()

            // Rules are tried in order and the first match wins: Pop Rock contains pop, so it uses
            // the pop rule, not the rock one.
            when {
                gClean.contains("sertanejo") -> {
                    g.contains("sertanejo") || t.contains("sertanejo")
                }
                gClean.contains("funk") -> {
                    g.contains("funk") || t.contains("funk")
                }
                gClean.contains("pop") -> {
                    g.contains("pop") || t.contains("pop")
                }
                gClean.contains("rock") || gClean.contains("metal") -> {
                    // For rock or metal, titles are searched only for rock; metal is matched only
                    // in the genre field.
                    g.contains("rock") || t.contains("rock") || g.contains("metal")
                }
                gClean.contains("gospel") || gClean.contains("louvor") || gClean.contains("crist") -> {
                    g.contains("gospel") || g.contains("crist") || g.contains("louvor") || t.contains("gospel")
                }
                gClean.contains("eletr") || gClean.contains("dance") || gClean.contains("edm") -> {
                    g.contains("eletr") || g.contains("dance") || g.contains("edm") || g.contains("house") || g.contains("techno")
                }
                gClean.contains("pagode") || gClean.contains("samba") -> {
                    g.contains("pagode") || g.contains("samba")
                }
                gClean.contains("mpb") -> {
                    g.contains("mpb") || g.contains("nacional")
                }
                gClean.contains("rap") || gClean.contains("trap") || gClean.contains("hip") -> {
                    g.contains("rap") || g.contains("trap") || g.contains("hip")
                }
                gClean.contains("forr") || gClean.contains("piseiro") -> {
                    g.contains("forr") || g.contains("piseiro")
                }
                gClean.contains("reggae") -> {
                    g.contains("reggae")
                }
                gClean.contains("lofi") || gClean.contains("relax") || gClean.contains("chill") -> {
                    g.contains("lofi") || g.contains("chill") || g.contains("ambient") || g.contains("relax")
                }
                gClean.contains("foco") -> {
                    // foco and energia select whole genre families instead of searching for their
                    // own words.
                    g.contains("lofi") || g.contains("clássica") || g.contains("jazz") || g.contains("ambient") || g.contains("instrumental")
                }
                gClean.contains("energia") -> {
                    g.contains("rock") || g.contains("pop") || g.contains("eletrônica") || g.contains("funk")
                }
                else -> {
                    // Names without a rule are searched in genre, title and artist, so blues
                    // matches a song with blues in any of them.
                    g.contains(gClean) || t.contains(gClean) || a.contains(gClean)
                }
            }
        }

        // With no match every song is played shuffled, so the radio only starts empty when
        // allSongs is empty.
        val finalPlaylist = if (filtered.isNotEmpty()) {
            filtered.shuffled()
        } else {
            allSongs.shuffled()
        }

        // Only the first character is capitalised, using the device locale: lo fi becomes Lo fi.
        val displayGenreName = genre.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        
        _isRadioActive.value = true
        _radioGenreName.value = displayGenreName

        // Criar uma playlist virtual de rádio
        val radioPlaylist = Playlist(
            id = "radio_${gClean.replace(" ", "_")}",
            name = "Rádio $displayGenreName",
            coverUrl = finalPlaylist.firstOrNull()?.getEffectiveCoverUrl(false),
            songs = finalPlaylist
        )

        // playPlaylist runs before repeat is forced; when the controller is not yet connected,
        // only the flow is set and the player keeps its own mode.
        playPlaylist(finalPlaylist, 0, radioPlaylist)
        // Force repeat-all mode
        player?.repeatMode = Player.REPEAT_MODE_ALL
        _repeatMode.value = Player.REPEAT_MODE_ALL
    }

    /**
     * Inicia a reprodução de uma estação de rádio
     */
    fun playRadioStation(station: RadioStation, allSongs: List<Song>) {
        // A station's own songs win; otherwise songs are chosen by the station's genre.
        val finalPlaylist = if (station.songs.isNotEmpty()) {
            station.songs
        } else {
            val gClean = station.genre.trim().lowercase()
            val filtered = allSongs.filter { song ->
                val g = song.genre?.lowercase() ?: ""
                // Unlike playGenreRadio, only the genre and title are searched, with no keyword
                // rules.
                g.contains(gClean) || song.title.lowercase().contains(gClean)
            }
            if (filtered.isNotEmpty()) filtered else allSongs
        }.shuffled()
        
        _isRadioActive.value = true
        _radioGenreName.value = station.name

        val radioPlaylist = Playlist(
            id = station.id,
            name = station.name,
            coverUrl = station.coverUrl ?: finalPlaylist.firstOrNull()?.getEffectiveCoverUrl(false),
            songs = finalPlaylist
        )

        // playPlaylist keeps the flags set above only when station.id begins with radio_ or
        // station_.
        playPlaylist(finalPlaylist, 0, radioPlaylist)
        // Force repeat-all mode
        player?.repeatMode = Player.REPEAT_MODE_ALL
        _repeatMode.value = Player.REPEAT_MODE_ALL
    }

    /**
     * Para o modo de rádio por gênero em atividade
     */
    fun stopRadioMode() {
        _isRadioActive.value = false
        _radioGenreName.value = null
    }

    /**
     * Reproduz uma lista de músicas (Playlist) começando por um índice
     */
    fun playPlaylist(songs: List<Song>, startIndex: Int, playlistObj: Playlist? = null) {
        // With a blocked account playback is paused and no state changes.
        if (AccountBlockManager.isAccountBlocked.value) {
            Log.w("PlayerViewModel", "Reprodução bloqueada: conta suspensa.")
            pause()
            return
        }

        // Playlists whose id starts with radio_ or station_ keep the radio flags; any other
        // playback ends radio mode.
        val isRadio = playlistObj?.id?.startsWith("radio_") == true
        if (!isRadio && playlistObj?.id?.startsWith("station_") != true) {
            _isRadioActive.value = false
            _radioGenreName.value = null
        }

        // UI state is updated before the player check, so the chosen song shows at once even while
        // the controller is still connecting.
        playlist = songs
        _queue.value = songs
        _currentIndex.value = startIndex
        _currentSong.value = songs.getOrNull(startIndex)
        val song = songs.getOrNull(startIndex)
        if (song != null) {
            addToRecentlyPlayed(song)
        }
        
        _currentPlayingPlaylist.value = playlistObj ?: Playlist(
            id = "current_queue",
            name = songs.getOrNull(startIndex)?.artist ?: "Playlist em Reprodução",
            coverUrl = songs.getOrNull(startIndex)?.coverUrl,
            songs = songs
        )

        if (player == null) {
            // Replayed by initializePlayer once the controller connects.
            pendingPlayRequest = Triple(songs, startIndex, playlistObj)
            return
        }

        player?.let { p ->
            val isDataSaver = _dataSaverEnabled.value
            val quality = _audioQuality.value
            val mediaItems = songs.map { s ->
                val cover = s.getEffectiveCoverUrl(isDataSaver)
                val coverUri = cover?.takeIf { it.isNotBlank() }?.let { Uri.parse(it) }
                val metadata = MediaMetadata.Builder()
                    .setTitle(s.title)
                    .setArtist(s.artist)
                    .apply {
                        if (coverUri != null) setArtworkUri(coverUri)
                    }.build()

                val localFile = offlineMusicManager?.getOfflineFile(s.id)
                // Downloaded files are played from disk and tagged as audio/mpeg; stream items
                // carry no MIME type.
                if (localFile != null && localFile.exists()) {
                    val localUri = Uri.fromFile(localFile)
                    MediaItem.Builder()
                        .setMediaId(s.id)
                        .setUri(localUri)
                        .setRequestMetadata(MediaItem.RequestMetadata.Builder().setMediaUri(localUri).build())
                        .setMimeType(MimeTypes.AUDIO_MPEG)
                        .setMediaMetadata(metadata)
                        .build()
                } else {
                    val resolvedUrl = resolveAudioUrlForSong(s, isDataSaver, quality)
                    val mediaUri = Uri.parse(resolvedUrl)
                    MediaItem.Builder()
                        .setMediaId(s.id)
                        .setUri(mediaUri)
                        .setRequestMetadata(MediaItem.RequestMetadata.Builder().setMediaUri(mediaUri).build())
                        .setMediaMetadata(metadata)
                        .build()
                }
            }

            // C.TIME_UNSET starts the chosen item at its default position.
            p.setMediaItems(mediaItems, startIndex, C.TIME_UNSET)
            p.prepare()
            p.play()
            
            // Set up preload predictive strategy feed (first 10 tracks)
            val preloadManager = PlaybackService.currentPreloadManager
            if (preloadManager != null) {
                // Only the first ten items go to the preload manager, each with its playlist
                // index, and the start index is then passed to it and to the strategy.
                mediaItems.take(10).forEachIndexed { idx, item ->
                    preloadManager.add(item, idx)
                }
                preloadManager.setCurrentPlayingIndex(startIndex)
                
                val strategy = PlaybackService.currentEstrategia
                strategy?.atualizarIndice(startIndex)
            }
        }
    }

    /**
     * Adiciona uma música à lista de espera para tocar a seguir (imediatamente após a música atual)
     */
    fun addToQueueNext(song: Song) {
        // With an empty queue the song is played at once, through playSong, which also ends radio
        // mode.
        if (playlist.isEmpty()) {
            // Se a fila estiver vazia, apenas tocar a música
            playSong(song)
            return
        }
        
        val idx = _currentIndex.value
        val newList = playlist.toMutableList()
        // Example: current index 2 in a five-song queue inserts at 3; the coercion keeps the index
        // valid if _currentIndex is past the end.
        val targetIndex = (idx + 1).coerceAtMost(newList.size)
        newList.add(targetIndex, song)
        playlist = newList
        _queue.value = playlist
        
        // Inserir no player nativo
        val isDataSaver = _dataSaverEnabled.value
        val quality = _audioQuality.value
        val cover = song.getEffectiveCoverUrl(isDataSaver)
        val coverUri = cover?.takeIf { it.isNotBlank() }?.let { Uri.parse(it) }
        val metadata = MediaMetadata.Builder()
            .setTitle(song.title)
            .setArtist(song.artist)
            .apply {
                if (coverUri != null) setArtworkUri(coverUri)
            }.build()

        val localFile = offlineMusicManager?.getOfflineFile(song.id)
        val mediaUri = if (localFile != null && localFile.exists()) {
            Uri.fromFile(localFile)
        } else {
            Uri.parse(resolveAudioUrlForSong(song, isDataSaver, quality))
        }

        val mediaItemBuilder = MediaItem.Builder()
            .setMediaId(song.id)
            .setUri(mediaUri)
            .setRequestMetadata(MediaItem.RequestMetadata.Builder().setMediaUri(mediaUri).build())
            
        if (localFile != null && localFile.exists()) {
            mediaItemBuilder.setMimeType(MimeTypes.AUDIO_MPEG)
        }
        
        val mediaItem = mediaItemBuilder.setMediaMetadata(metadata).build()
            
        // The same index is used in both lists, so the playlist field and the player's items stay
        // in the same order; with no player only the kept list grows.
        player?.addMediaItem(targetIndex, mediaItem)
    }

    /**
     * Adiciona uma música ao final da Fila de Reprodução
     */
    fun addToQueueEnd(song: Song) {
        // Same empty-queue rule as addToQueueNext.
        if (playlist.isEmpty()) {
            playSong(song)
            return
        }
        
        val newList = playlist.toMutableList()
        newList.add(song)
        playlist = newList
        _queue.value = playlist
        
        val isDataSaver = _dataSaverEnabled.value
        val quality = _audioQuality.value
        val cover = song.getEffectiveCoverUrl(isDataSaver)
        val coverUri = cover?.takeIf { it.isNotBlank() }?.let { Uri.parse(it) }
        val metadata = MediaMetadata.Builder()
            .setTitle(song.title)
            .setArtist(song.artist)
            .apply {
                if (coverUri != null) setArtworkUri(coverUri)
            }.build()

        val localFile = offlineMusicManager?.getOfflineFile(song.id)
        val mediaUri = if (localFile != null && localFile.exists()) {
            Uri.fromFile(localFile)
        } else {
            Uri.parse(resolveAudioUrlForSong(song, isDataSaver, quality))
        }

        val mediaItemBuilder = MediaItem.Builder()
            .setMediaId(song.id)
            .setUri(mediaUri)
            .setRequestMetadata(MediaItem.RequestMetadata.Builder().setMediaUri(mediaUri).build())
            
        if (localFile != null && localFile.exists()) {
            mediaItemBuilder.setMimeType(MimeTypes.AUDIO_MPEG)
        }
        
        val mediaItem = mediaItemBuilder.setMediaMetadata(metadata).build()
            
        // Appending without an index puts the item at the end, as the playlist add above does.
        player?.addMediaItem(mediaItem)
    }

    /**
     * Remove uma música da fila baseada no seu índice
     */
    fun removeFromQueue(index: Int) {
        // Out-of-range indices are ignored.
        if (index < 0 || index >= playlist.size) return
        
        val newList = playlist.toMutableList()
        newList.removeAt(index)
        playlist = newList
        _queue.value = playlist
        
        player?.removeMediaItem(index)
        // The index is read back from the player, because removing a song before the current one
        // shifts it: removing index 1 while on 3 leaves the same song at 2. With no player it
        // falls back to 0.
        val newCurrentIndex = player?.currentMediaItemIndex ?: 0
        _currentIndex.value = newCurrentIndex
        _currentSong.value = playlist.getOrNull(newCurrentIndex)
    }

    /**
     * Move uma música de posição na fila (arrastar e reordenar)
     */
    fun moveQueueItem(fromIndex: Int, toIndex: Int) {
        if (fromIndex < 0 || fromIndex >= playlist.size || toIndex < 0 || toIndex >= playlist.size) return
        
        val newList = playlist.toMutableList()
        val item = newList.removeAt(fromIndex)
        // Example: A, B, C, D moving 0 to 3 gives B, C, D, A, the same result moveMediaItem gives
        // the player.
        newList.add(toIndex, item)
        playlist = newList
        _queue.value = playlist
        
        player?.moveMediaItem(fromIndex, toIndex)
        // The current song does not change, only its index, so _currentSong is left as it is.
        val newCurrentIndex = player?.currentMediaItemIndex ?: 0
        _currentIndex.value = newCurrentIndex
    }

    /**
     * Seleciona a música de um índice de playlist imediatamente
     */
    fun playQueueItem(index: Int) {
        if (index < 0 || index >= playlist.size) return
        
        // Sincroniza com o preload strategy manager
        val preloadManager = PlaybackService.currentPreloadManager
        if (preloadManager != null) {
            // The preload manager and strategy are told the new index before the seek.
            preloadManager.setCurrentPlayingIndex(index)
        }

        val strategy = PlaybackService.currentEstrategia
        strategy?.atualizarIndice(index)
        
        // Starts the chosen song from its default position rather than keeping the old position.
        player?.seekToDefaultPosition(index)
        player?.play()
        _currentIndex.value = index
        // The range check above guarantees this index exists.
        _currentSong.value = playlist[index]
    }

    /**
     * Limpa a lista de espera do Player (mantendo apenas a música em execução)
     */
    fun clearUpcomingQueue() {
        val currentIdx = _currentIndex.value
        // With nothing after the current song, or a current index past the end, there is nothing
        // to clear.
        if (currentIdx >= playlist.size - 1) return
        
        val retainedList = playlist.take(currentIdx + 1)
        playlist = retainedList
        _queue.value = retainedList
        
        // Example: current index 2 of 5 keeps indices 0 to 2 and removes player items from 3 up to
        // mediaItemCount, exclusive.
        player?.removeMediaItems(currentIdx + 1, player?.mediaItemCount ?: (currentIdx + 1))
    }

    /**
     * Para a reprodução, limpa a playlist e reseta player
     */
    fun stopAndClear() {
        // Unlike stop, this pauses the player instead of stopping it, resets the current index to
        // 0 and does not touch _isPlaying.
        player?.pause()
        player?.clearMediaItems()
        playlist = emptyList()
        _queue.value = emptyList()
        _currentSong.value = null
        _currentIndex.value = 0
    }

    fun togglePlayPause() {
        // Controller calls are made on the main thread, where it was connected; a call from
        // another thread is posted to the main looper and runs this method again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { togglePlayPause() }
            return
        }
        player?.let { p ->
            if (p.isPlaying) {
                p.pause()
            } else {
                p.play()
            }
        }
    }

    fun pause() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { pause() }
            return
        }
        player?.let { p ->
            if (p.isPlaying) {
                // Pausing is skipped when already paused.
                p.pause()
            }
        }
    }

    fun play() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { play() }
            return
        }
        // A blocked account turns every play request into a pause.
        if (AccountBlockManager.isAccountBlocked.value) {
            pause()
            return
        }
        player?.let { p ->
            if (!p.isPlaying) {
                p.play()
            }
        }
    }

    fun stop() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { stop() }
            return
        }
        player?.stop()
        player?.clearMediaItems()
        _isPlaying.value = false
        _currentSong.value = null
    }

    fun resume() {
        // Goes through play, so the account block and thread checks apply.
        play()
    }

    fun skipToNext() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { skipToNext() }
            return
        }
        // Follows the player's own shuffle and repeat order.
        player?.seekToNextMediaItem()
    }

    fun skipToPrevious() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { skipToPrevious() }
            return
        }
        player?.seekToPreviousMediaItem()
    }

    fun seekTo(position: Long) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { seekTo(position) }
            return
        }
        // An unknown or zero duration leaves no upper bound. Example: -500 becomes 0, and 250000
        // with a duration of 200000 becomes 200000.
        val maxDur = if (_duration.value > 0) _duration.value else Long.MAX_VALUE
        val validatedPos = position.coerceIn(0L, maxDur)
        // The flow is set before seeking, so the UI jumps at once instead of waiting for the next
        // poll.
        _currentPosition.value = validatedPos
        player?.seekTo(validatedPos)
    }

    fun toggleShuffle() {
        // Flips the mode on the player itself.
        player?.let { p ->
            p.shuffleModeEnabled = !p.shuffleModeEnabled
        }
    }

    fun toggleRepeat() {
        player?.let { p ->
            val nextMode = when (p.repeatMode) {
                Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
                Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
                Player.REPEAT_MODE_ONE -> Player.REPEAT_MODE_OFF
                else -> Player.REPEAT_MODE_OFF
            }
            p.repeatMode = nextMode
        }
    }

    /**
     * Getter do gerenciador de músicas offline para as telas acessarem
     */
    fun getOfflineMusicManager(): OfflineMusicManager? = offlineMusicManager

    fun setDataSaverEnabled(enabled: Boolean) {
        // Items already in the player keep their URLs; items built later and setAudioQuality use
        // the new flag.
        _dataSaverEnabled.value = enabled
        sharedPreferences?.edit()?.putBoolean("data_saver_enabled", enabled)?.apply()
    }

    fun downloadCurrentSong() {
        // The song is captured at call time, so changing songs during the download does not change
        // which song is saved or named in the toast.
        val song = _currentSong.value
        if (song != null) {
            val context = appContext ?: ApiClient.appContext
            scope.launch {
                // The Wi-Fi check is skipped, and a missing offline manager counts as a failed
                // download.
                val success = getOfflineMusicManager()?.downloadSong(song, ignoreWifiCheck = true) ?: false
                context?.let {
                    withContext(Dispatchers.Main) {
                        PlayerViewModelDownloadToast(it, success, song).show()
                    }
                }
            }
        }
    }

    fun removeCurrentSongOffline() {
        val song = _currentSong.value
        if (song != null) {
            val context = appContext ?: ApiClient.appContext
            scope.launch {
                // The toast is shown only when a context is available; the result of the removal
                // is not checked.
                getOfflineMusicManager()?.removeSong(song.id)
                context?.let {
                    withContext(Dispatchers.Main) {
                        removeOfflineToast(it)
                    }
                }
            }
        }
    }

    /**
     * Registra a reprodução de uma música via PlaybackRegistry de forma assíncrona.
     */
    fun registerPlayback(song: Song, timeListenedSeconds: Int = 0) {
        // Nothing is registered while ApiClient.appContext is null.
        val context = ApiClient.appContext ?: return
        scope.launch {
            // Fully qualified so the package-level registerPlayback is called instead of this
            // member of the same name, which would otherwise recurse.
            com.example.ui.registerPlayback(context, song, timeListenedSeconds)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the scope first stops every loop and timer before the effects and the
        // controller are released.
        scope.cancel()
        listOf(audioFxEqualizer, audioFxBassBoost, audioFxVirtualizer, audioFxLoudness, audioFxBalance).forEach { it?.release() }
        player?.release()
        _player = null
    }
}
