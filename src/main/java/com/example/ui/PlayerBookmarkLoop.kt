package com.example.ui

import com.example.utils.SongBookmarkManager
import kotlinx.coroutines.flow.combine

/**
 * Keeps the player inside the A-B loop of the bookmark set with
 * [SongBookmarkManager.setLoopBookmark]: from the bookmark's time for its loopDurationSeconds;
 * once the position passes the end, back to the start. Only on the bookmark's own song.
 */
internal class PlayerBookmarkLoop(private val model: PlayerViewModel, private val bookmarks: SongBookmarkManager) {
    suspend fun run() {
        combine(model.currentPosition, bookmarks.activeLoopBookmarkId) { position, id -> position to id }
            .collect { (position, id) ->
                val mark = bookmarks.bookmarks.value.firstOrNull { it.id == id } ?: return@collect
                if (mark.songId != model.currentSong.value?.id) return@collect
                if (position > mark.timestampMs + mark.loopDurationSeconds * 1000L) model.seekTo(mark.timestampMs)
            }
    }
}
