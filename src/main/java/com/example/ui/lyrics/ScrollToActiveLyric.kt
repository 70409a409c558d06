/*
 * Animates a lazy lyric list to the active line.
 */
package com.example.ui.lyrics

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToActiveLyric(listState: LazyListState, activeIndex: Int) {
    // A negative scrollOffset places the item 180 px below the list's top edge rather than flush
    // with it.
    listState.animateScrollToItem(activeIndex, scrollOffset = -180)
}
