/*
 * Saves the span from startSec to endSec of a song as a notification sound. The view model
 * resolves the audio URL, then RingtoneClipHelper cuts and saves the clip and writes its status
 * text into progressStatus. isProcessing is cleared on success, failure or cancellation.
 */
package com.example.ui.tools

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.example.models.Song
import com.example.ui.PlayerViewModel
import com.example.utils.RingtoneClipHelper
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun saveNotificationSoundClip(
    playerViewModel: PlayerViewModel,
    song: Song,
    context: Context,
    endSec: Float,
    startSec: MutableFloatState,
    progressStatus: MutableState<String>,
    isProcessing: MutableState<Boolean>
) {
    try {
                                val resolvedUrl = playerViewModel.resolveAudioUrlForSong(song)
                                // Seconds are scaled and truncated to milliseconds, so 12.5 s
                                // gives 12500 ms. startSec is read only after the URL has
                                // resolved.
                                RingtoneClipHelper.processAndSaveClip(
                                    context = context, song = song, audioUrl = resolvedUrl,
                                    startTimeMs = (startSec.floatValue * 1000).toLong(), endTimeMs = (endSec * 1000).toLong(),
                                    targetType = RingtoneClipHelper.RingtoneTargetType.NOTIFICATION_SOUND,
                                    progressCallback = { progressStatus.value = it }
                                )
    } catch (e: CancellationException) {
        // This catch sits ahead of the one for Exception, its supertype, so cancellation is
        // rethrown rather than shown as an error.
        isProcessing.value = false
        throw e
    } catch (e: Exception) {
        // An error ends processing with its message.
        progressStatus.value = "Erro: ${e.message}"
    }
                                // Cleared once saving returns or fails, so the processing flag stays
                                // set while the URL is resolved and the clip is saved.
                                isProcessing.value = false
}
