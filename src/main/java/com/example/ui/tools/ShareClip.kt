/*
 * Saves the span from startSec to endSec of a song as a share clip. The view model resolves the
 * audio URL, then RingtoneClipHelper cuts and saves the clip and writes its status text into
 * progressStatus. Any Exception, cancellation included, is caught and shown, and then isProcessing
 * is cleared.
 */
package com.example.ui.tools

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.example.models.Song
import com.example.ui.PlayerViewModel
import com.example.utils.RingtoneClipHelper

internal suspend fun saveShareClip(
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
                                // Times become whole milliseconds by scaling and truncating, so
                                // 12.5 s gives 12500 ms and 3.0004 s gives 3000 ms.
                                RingtoneClipHelper.processAndSaveClip(
                                    context = context, song = song, audioUrl = resolvedUrl,
                                    startTimeMs = (startSec.floatValue * 1000).toLong(), endTimeMs = (endSec * 1000).toLong(),
                                    targetType = RingtoneClipHelper.RingtoneTargetType.SHARE_CLIP,
                                    progressCallback = { progressStatus.value = it }
                                )
    } catch (e: Exception) {
        // An error ends processing with its message.
        progressStatus.value = "Erro: ${e.message}"
    }
                                // Reset once the clip call has returned or failed.
                                isProcessing.value = false
}
