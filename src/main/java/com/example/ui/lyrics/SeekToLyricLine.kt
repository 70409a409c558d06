/*
 * Builds a no-argument action that seeks playback to one lyric line's timestamp and then locks
 * auto-scroll through the shared state.
 */
package com.example.ui.lyrics

import androidx.compose.runtime.MutableState

internal class SeekToLyricLine(
    private val onSeekTo: (Long) -> Unit,
    private val line: LyricLine,
    private val autoScrollLocked: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onSeekTo(line.timestampMs)
        // The lock is set only after the seek callback returns.
        autoScrollLocked.value = true
    }
}
