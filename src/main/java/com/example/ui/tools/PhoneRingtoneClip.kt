/*
 * Saves the span from startSec to endSec of a song as the phone ringtone. The audio URL comes from
 * the view model, and RingtoneClipHelper cuts and saves the clip while its status text goes into
 * progressStatus. isProcessing is cleared whether the save succeeds, fails or is cancelled.
 */
package com.example.ui.tools

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.example.models.Song
import com.example.ui.PlayerViewModel
import com.example.utils.RingtoneClipHelper
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun savePhoneRingtoneClip(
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
                                // Seconds are scaled and truncated to whole milliseconds, so
                                // 3.0004 s gives 3000 ms. startSec is read only once the URL is
                                // known.
                                RingtoneClipHelper.processAndSaveClip(
                                    context = context, song = song, audioUrl = resolvedUrl,
                                    startTimeMs = (startSec.floatValue * 1000).toLong(), endTimeMs = (endSec * 1000).toLong(),
                                    targetType = RingtoneClipHelper.RingtoneTargetType.PHONE_RINGTONE,
                                    progressCallback = { progressStatus.value = it }
                                )
    } catch (e: CancellationException) {
        // This catch is placed before the one for Exception, because CancellationException is an
        // Exception. The flag is reset and the exception rethrown so the coroutine still stops.
        isProcessing.value = false
        throw e
    } catch (e: Exception) {
        // An error ends processing with its message.
        progressStatus.value = "Erro: ${e.message}"
    }
                                // Cleared once the save call returns or fails, so the flag stays set
                                // while the URL is resolved and the clip is saved.
                                isProcessing.value = false
}
