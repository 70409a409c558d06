/*
 * Reports one playback to the usage analytics, always marked completed, with defaults for missing
 * timing.
 */
package com.example.ui

import android.content.Context

import com.example.models.Song
import com.example.utils.UsageAnalyticsManager

suspend fun registerPlayback(ctx: Context, song: Song, timeListenedSeconds: Int) {
    // A null duration counts as 180 seconds, and a listened time of zero or less falls back to
    // that duration.
    UsageAnalyticsManager.recordSongPlayback(
        context = ctx,
        songId = song.id,
        title = song.title,
        artist = song.artist,
        durationSeconds = song.durationSeconds ?: 180,
        timeListenedSeconds = if (timeListenedSeconds > 0) timeListenedSeconds else (song.durationSeconds ?: 180),
        completed = true
    )
}
