package com.example.ui

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.example.ui.stats.ListeningStatsManager
import com.example.utils.AccountBlockManager
import com.example.utils.UsageAnalyticsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * [Player.Listener] for the player owned by [PlayerViewModel].
 *
 * Instantiate with the owning [viewModel] and a [context].
 * Then pass `listener` to `player.addListener(...)`.
 */
internal class PlayerViewModelListener(
    private val viewModel: PlayerViewModel,
    private val context: Context
) : Player.Listener {

    /** The song's time heard so far (ms), where the stretch now playing began, and the last jump (reason, from, to). */
    private var heardMs = 0L
    private var heardFromMs = 0L
    private var lastJump: Triple<Int, Player.PositionInfo, Player.PositionInfo>? = null

    /** Adds the stretch heard up to [toMs], going on from [nextFromMs]; [leaving] records the song's time heard. */
    private fun countHeard(toMs: Long, nextFromMs: Long, leaving: Boolean) {
        heardMs += (toMs - heardFromMs).coerceAtLeast(0L)
        heardFromMs = nextFromMs
        if (!leaving) return
        try { ListeningStatsManager.getInstance(context).recordListeningDuration(heardMs / 1000) } catch (e: Exception) { e.printStackTrace() }
        heardMs = 0L
    }

    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
        val last = lastJump
        lastJump = Triple(reason, oldPosition, newPosition)
        // The controller reports a jump it makes, then again as the session confirms it: the repeat counts once.
        if (last != null && last.first == reason && last.third.mediaItemIndex == newPosition.mediaItemIndex &&
            last.third.positionMs == newPosition.positionMs && abs(last.second.positionMs - oldPosition.positionMs) < 1000) return
        // A seek within the song ends a stretch; a song change, an end into the next and a removal leave the song.
        val leaving = reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION || reason == Player.DISCONTINUITY_REASON_REMOVE ||
            oldPosition.mediaItemIndex != newPosition.mediaItemIndex
        countHeard(oldPosition.positionMs, newPosition.positionMs, leaving)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        viewModel._isPlaying.value = isPlaying
        if (isPlaying) viewModel.startPositionUpdater()
        // Read the song now so the heartbeat reports the song current at this change.
        val s = viewModel._currentSong.value
        viewModel.scope.launch {
            UsageAnalyticsManager.sendHeartbeat(
                context,
                if (isPlaying) "playing" else "paused",
                s?.id, s?.title
            )
        }
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        viewModel._isShuffleEnabled.value = shuffleModeEnabled
        viewModel.updatePreloadAndEvictionCache(context)
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        viewModel._repeatMode.value = repeatMode
        viewModel.updatePreloadAndEvictionCache(context)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        super.onMediaItemTransition(mediaItem, reason)
        val idx = viewModel._player?.currentMediaItemIndex ?: 0
        viewModel._currentIndex.value = idx
        viewModel._queue.value = viewModel.playlist
        if (idx in viewModel.playlist.indices) {
            val song = viewModel.playlist[idx]
            viewModel._currentSong.value = song
            val metaDur = (song.durationSeconds ?: 0) * 1000L
            val pDur    = viewModel._player?.duration
            // Prefer the player's duration. TIME_UNSET means unknown, so fall back to metadata
            // seconds: 215 s gives 215000 ms.
            if (pDur != null && pDur != C.TIME_UNSET && pDur > 0L) viewModel._duration.value = pDur
            else if (metaDur > 0L)                                   viewModel._duration.value = metaDur
            else                                                     viewModel._duration.value = 0L

            viewModel.addToRecentlyPlayed(song)
            // Keeps the service's preload window on the playing item.
            PlaybackService.currentPreloadManager?.setCurrentPlayingIndex(idx)
            PlaybackService.currentEstrategia?.atualizarIndice(idx)
            // A stats failure must not stop the rest of the transition handling.
            try { ListeningStatsManager.getInstance(context).recordSongPlay(song) } catch (e: Exception) { e.printStackTrace() }

            viewModel.scope.launch {
                // Reported as fully listened; unknown durations as 180 seconds (registerPlayback).
                registerPlayback(context, song, 0)
                val statePart = if (viewModel._isPlaying.value) "playing" else "paused"
                UsageAnalyticsManager.sendHeartbeat(context, statePart, song.id, song.title)
            }
            viewModel.updatePreloadAndEvictionCache(context)
            // The counter runs across transitions, so every 5th song triggers a status check. It
            // resets before the launch.
            if (++viewModel.songsPlayedSinceLastStatusCheck >= 5) {
                viewModel.songsPlayedSinceLastStatusCheck = 0
                viewModel.scope.launch(Dispatchers.IO) { AccountBlockManager.checkStatusOnServer(context, viewModel) }
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            viewModel._isPlaying.value = false
            viewModel._player?.currentPosition?.let { countHeard(it, it, leaving = true) }
        }
        if (playbackState == Player.STATE_READY) {
            // TIME_UNSET is negative, so an unknown duration keeps the value set at transition.
            val pDur = viewModel._player?.duration ?: C.TIME_UNSET
            if (pDur > 0L) viewModel._duration.value = pDur
        }
    }

    override fun onPlayerError(error: androidx.media3.common.PlaybackException) {
        val errorCodeName = error.errorCodeName
        val errorCode = error.errorCode
        val cause = error.cause
        android.util.Log.e("PlayerViewModel", "=== PLAYBACK ERROR ===", error)
        android.util.Log.e("PlayerViewModel", "Code: $errorCode ($errorCodeName), Message: ${error.message}, Cause: ${cause?.javaClass?.simpleName}: ${cause?.message}")

        val currentMediaItem = viewModel._player?.currentMediaItem
        val currentUri = currentMediaItem?.requestMetadata?.mediaUri ?: currentMediaItem?.localConfiguration?.uri
        if (currentUri != null) {
            try {
                // Drop cached data for the failing URI so it is not reused. Eviction errors must
                // not stop the retry.
                AudioCache.evictResource(context, currentUri.toString())
            } catch (_: Exception) {}
        }

        val idx = viewModel._player?.currentMediaItemIndex ?: viewModel._currentIndex.value
        // When no song can be found, skip at once without touching retry counters.
        // After an error the player stays idle until prepared again, so each skip here prepares it.
        val song = viewModel.playlist.getOrNull(idx) ?: viewModel._currentSong.value ?: run {
            viewModel.skipToNext()
            viewModel._player?.prepare()
            return
        }

        val candidates = song.getAudioUrlCandidates(viewModel._dataSaverEnabled.value, viewModel._audioQuality.value)
        // Each error for a song moves its counter up one, so the first error retries candidate #1.
        // With 3 candidates, errors 1 and 2 try #1 and #2, and error 3 skips.
        val attempt = viewModel.failedUrlAttemptsMap[song.id] ?: 0
        val nextAttempt = attempt + 1
        viewModel.failedUrlAttemptsMap[song.id] = nextAttempt

        if (nextAttempt < candidates.size) {
            val fallbackUrl = viewModel.appendAuthToStreamUrl(candidates[nextAttempt])
            // Log the candidate without the appended auth data
            android.util.Log.w("PlayerViewModel", "Retrying '${song.title}' with candidate #$nextAttempt: ${candidates[nextAttempt]}")
            val effectiveCover = song.getEffectiveCoverUrl(viewModel._dataSaverEnabled.value)
            val coverUri = if (!effectiveCover.isNullOrBlank()) Uri.parse(effectiveCover) else null
            val metadata = androidx.media3.common.MediaMetadata.Builder()
                .setTitle(song.title)
                .setArtist(song.artist)
                .apply {
                    if (coverUri != null) setArtworkUri(coverUri)
                }
                .build()
            val fallbackUri = Uri.parse(fallbackUrl)
            val fallbackItem = MediaItem.Builder()
                .setMediaId(song.id)
                .setUri(fallbackUri)
                .setRequestMetadata(MediaItem.RequestMetadata.Builder().setMediaUri(fallbackUri).build())
                .setMediaMetadata(metadata)
                .build()
            try {
                // Replacing the item at the same index keeps its place in the queue.
                viewModel._player?.replaceMediaItem(idx, fallbackItem)
                viewModel._player?.prepare()
                viewModel._player?.play()
            } catch (e: Exception) {
                android.util.Log.e("PlayerViewModel", "Failed to apply fallback media item", e)
            }
        } else {
            // Reset so that a later play of this song starts from candidate #1 again.
            viewModel.failedUrlAttemptsMap[song.id] = 0
            android.util.Log.w("PlayerViewModel", "All audio candidates failed for '${song.title}'. Auto-skipping to next track.")
            viewModel.skipToNext()
            viewModel._player?.prepare()
        }
    }
}
