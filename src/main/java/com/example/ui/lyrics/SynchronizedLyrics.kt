/*
 * Shows a song's lyric lines in a scrolling list that highlights the line playing now and keeps it
 * in view. The active index comes from positionMs. It is the last line whose timestamp is at or
 * before the position, or -1 before the first line or when there are no lines. A drag on the list
 * clears autoScrollLocked, which pauses the scroll effect until the floating button sets it again.
 * The toolbar above changes the shared fontSize state and opens the LRC editor and the card
 * dialog, whose open state is kept locally.
 */
package com.example.ui.lyrics

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.models.Song

private typealias SyncedLyricsParts = `ComposableSingletons$SynchronizedLyricsViewKt`

/**
 * The lyric lines with the one at [positionMs] highlighted and kept in view while the view
 * follows the audio; a tap on a line seeks there. Dragging the list stops the following until
 * "Sincronizar com áudio". The toolbar sizes the font, opens the LRC editor ([onSaveLrc] keeps
 * the edited text) and makes a card of the active verse.
 */
@Composable
fun SynchronizedLyricsView(
    song: Song,
    lyrics: SongLyrics,
    positionMs: Long,
    onSeekTo: (Long) -> Unit,
    fontSize: MutableState<TextUnit>,
    onSaveLrc: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val lines = lyrics.lines
    val currentPosition by rememberUpdatedState(positionMs)
    // derivedStateOf makes readers recompose only when the index itself changes, not on every
    // position update. For example, timestamps 0, 4000 and 9000 give 1 at 5000 ms and 2 at 9000
    // ms. remember(lines) rebuilds the derivation when a new list arrives.
    val activeIndex by remember(lines) { derivedStateOf { lines.indexOfLast { it.timestampMs <= currentPosition } } }
    val listState = rememberLazyListState()
    // True while the list follows the active line; a tap on a line sets it again (SeekToLyricLine).
    val autoScrollLocked = remember { mutableStateOf(true) }
    var showEditor by remember { mutableStateOf(false) }
    var cardIndex by remember { mutableStateOf<Int?>(null) }
    // Remembered once, so every row receives the same lambda instance; it only records which line
    // the card dialog should use.
    val openCard = remember { { index: Int -> cardIndex = index } }

    // The collection runs as long as this composable is in composition. The first drag start turns
    // following off, and it stays off until something sets the lock again.
    LaunchedEffect(listState) {
        listState.interactionSource.interactions.collect {
            if (it is DragInteraction.Start) autoScrollLocked.value = false
        }
    }
    // Reruns when the active line, the lock or the lines change. Setting the lock again brings the
    // list back to the current line at once. While unlocked, it does nothing.
    LaunchedEffect(activeIndex, autoScrollLocked.value, lines) {
        if (autoScrollLocked.value) scrollToActiveLine(activeIndex, lines, listState)
    }

    Column(modifier = modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each tap changes the size by 2 sp, kept within 14 to 32 sp. For example, 15 sp drops
            // to 13 and is raised to 14, and 31 sp plus 2 is capped at 32.
            IconButton(onClick = { fontSize.value = (fontSize.value.value - 2f).coerceAtLeast(14f).sp }) {
                SyncedLyricsParts.`getLambda$_1259192304`()()
            }
            IconButton(onClick = { fontSize.value = (fontSize.value.value + 2f).coerceAtMost(32f).sp }) {
                SyncedLyricsParts.`getLambda$285734663`()()
            }
            Text(
                text = if (lyrics.isSynced) "Letra sincronizada" else "Letra sem tempos (2 s por verso)",
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 11.sp,
                modifier = Modifier.weight(1f).padding(start = 4.dp)
            )
            IconButton(onClick = { showEditor = true }) { SyncedLyricsParts.`getLambda$1522275938`()() }
            // Before the first line activeIndex is -1 and is raised to 0, so the card uses the
            // first line. With no lines at all, no dialog appears.
            IconButton(onClick = { cardIndex = activeIndex.coerceAtLeast(0) }) { SyncedLyricsParts.`getLambda$1816951339`()() }
        }
        Box(modifier = Modifier.weight(1f)) {
            LazyColumn(state = listState, contentPadding = PaddingValues(vertical = 24.dp)) {
                // Keys such as "3:12500" join position and timestamp, so two lines sharing a
                // timestamp still get distinct keys.
                items(count = lines.size, key = IndexedItemKey({ index, line -> "$index:${line.timestampMs}" }, lines)) { index ->
                    val line = lines[index]
                    val isActive = index == activeIndex
                    // The color animates between full white and 45% white as a line gains or loses
                    // the active state. The State itself, not its value, is handed to
                    // LyricLineRow.
                    val textColor = animateColorAsState(
                        if (isActive) Color.White else Color.White.copy(alpha = 0.45f), label = "lyricColor"
                    )
                    Box(
                        modifier = Modifier
                            .clickable(onClick = remember(line, onSeekTo) { SeekToLyricLine(onSeekTo, line, autoScrollLocked) })
                            .semantics { selected = isActive }
                    ) {
                        LyricLineRow(
                            isActive = isActive,
                            line = line,
                            lineFontSize = fontSize.value,
                            fontWeight = if (isActive) FontWeight.Bold else FontWeight.Medium,
                            textColor = textColor,
                            onOpenCardGenerator = openCard,
                            index = index
                        )
                    }
                }
            }
            // The resume button exists only while following is off. Its tap sets the lock, which
            // reruns the scroll effect above.
            if (!autoScrollLocked.value) {
                Surface(
                    onClick = { autoScrollLocked.value = true },
                    shape = RoundedCornerShape(50),
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 20.dp)
                ) { SyncedLyricsParts.`getLambda$1109837074`()() }
            }
        }
        Spacer(Modifier.padding(bottom = 8.dp))
    }

    if (showEditor) {
        // The editor starts from the current lines turned back into LRC text. Saving passes the
        // text to onSaveLrc and closes the editor; dismissing only closes it.
        LrcEditorDialog(
            initialLrc = LrcParser.toLrc(lines),
            onSave = {
                onSaveLrc(it)
                showEditor = false
            },
            onDismiss = { showEditor = false }
        )
    }
    // The card dialog is shown only while cardIndex names an existing line; dismissing it clears
    // the index.
    cardIndex?.let { index ->
        lines.getOrNull(index)?.let { line ->
            LyricCardGeneratorDialog(song = song, verse = line.text, onDismiss = { cardIndex = null })
        }
    }
}
