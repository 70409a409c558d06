/*
 * Animates the active line into view 180 px below the top, and ignores out-of-range indexes.
 */
package com.example.ui.lyrics

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToActiveLine(activeIndex: Int, lines: List<LyricLine>, listState: LazyListState) {
    if (activeIndex >= 0 && activeIndex < lines.size) {
        listState.animateScrollToItem(activeIndex, -180)
    }
}
