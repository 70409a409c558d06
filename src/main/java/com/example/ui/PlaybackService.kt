/*
 * A MediaSessionService whose onCreate builds one ExoPlayer that reads through AudioCache's data
 * source and a preload manager sharing that player's factory, track selector, bandwidth meter,
 * allocator and playback looper. The preload manager, its EstrategiaPreload and the player's audio
 * session id are published in companion fields for other code to read while the service runs.
 * onDestroy releases the preload manager and the session's player and resets those fields.
 */
package com.example.ui

import android.annotation.SuppressLint
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRendererCapabilitiesList
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

/**
 * The media session PlayerViewModel's MediaController connects to: an ExoPlayer reading through
 * AudioCache's cache data source, and a preload manager driven by [EstrategiaPreload].
 */
@SuppressLint("UnsafeOptInUsageError")
class PlaybackService : MediaSessionService() {

    /**
     * Only this class can write these fields: onCreate sets them, and onDestroy sets them back to
     * null or AUDIO_SESSION_ID_UNSET. A reader seeing those values knows no service is running.
     */
    companion object {
        /** The running service's preload manager, null while no service runs. */
        @Volatile
        var currentPreloadManager: DefaultPreloadManager? = null
            private set

        @Volatile
        var currentEstrategia: EstrategiaPreload? = null
            private set

        /** The audio session of the running service's ExoPlayer, where PlayerViewModel attaches its EQ effects. */
        @Volatile
        var currentAudioSessionId: Int = C.AUDIO_SESSION_ID_UNSET
            private set
    }

    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        // The same factory goes to the preload manager below, so preloaded media and played media
        // read through one cache.
        val mediaSourceFactory = DefaultMediaSourceFactory(AudioCache.getCacheDataSourceFactory(this))
        val renderersFactory = DefaultRenderersFactory(this)
        val loadControl = DefaultLoadControl()
        val bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this)
        // Passing true with the audio attributes lets the player handle audio focus, and it pauses
        // when audio becomes noisy, for example when headphones are unplugged.
        val player = ExoPlayer.Builder(this, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .setTrackSelector(DefaultTrackSelector(this))
            .setLoadControl(loadControl)
            .setBandwidthMeter(bandwidthMeter)
            .setAudioAttributes(
                AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(),
                true
            )
            .setHandleAudioBecomingNoisy(true)
            .build()

        currentAudioSessionId = player.audioSessionId
        val estrategia = EstrategiaPreload()
        currentEstrategia = estrategia
        // The track selector was set on the builder above, so the !! holds. Sharing the allocator
        // and the playback looper puts preloading under the player's memory budget and on its
        // thread.
        currentPreloadManager = DefaultPreloadManager(
            estrategia,
            mediaSourceFactory,
            player.trackSelector!!,
            bandwidthMeter,
            DefaultRendererCapabilitiesList.Factory(renderersFactory),
            loadControl.allocator,
            player.playbackLooper
        )
        mediaSession = MediaSession.Builder(this, player).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        // The preload manager is released and the fields are cleared before the player, so readers
        // of the companion stop reaching objects about to be released.
        currentPreloadManager?.release()
        currentPreloadManager = null
        currentEstrategia = null
        currentAudioSessionId = C.AUDIO_SESSION_ID_UNSET
        mediaSession?.run {
            player.release()
            release()
        }
        mediaSession = null
        super.onDestroy()
    }
}
