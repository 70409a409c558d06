/*
 * Loads the song's lyrics from LyricsRepository and shows either a "no lyrics" message or
 * SynchronizedLyricsView following the player's position. The loaded lyrics are remembered per
 * song and per version counter. Saving an edited LRC from the view writes it with saveEditedLrc
 * and bumps the counter, so the next composition loads the lyrics again. The font size is a
 * MutableState handed to the view, so the A-/A+ buttons and the view share one value. Copy and
 * share use a plain text built by joining the line texts.
 */
package com.example.ui.lyrics

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.models.Song
import com.example.ui.PlayerViewModel

private typealias LyricsDialogParts = `ComposableSingletons$SongLyricsDialogKt`

/**
 * The song's lyrics, full screen: close, copy and share the text, A-/A+ for the font size, and
 * the synchronized view following the player; "Entendido" closes it when the song has none.
 */
@Composable
fun SongLyricsDialog(song: Song, playerViewModel: PlayerViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Bumped when an edited LRC is saved, so the lyrics are read again.
    var version by remember { mutableIntStateOf(0) }
    // The repository is called during composition, again only when the song or the version
    // changes. A null result selects the "no lyrics" layout and hides the toolbar actions.
    val lyrics = remember(song, version) { LyricsRepository.getLyricsForSong(song, context) }
    // The state object itself, not its value, goes to the view, so the view reads the size these
    // buttons change.
    val fontSize = remember { mutableStateOf(20.sp) }
    // Every position update from the player recomposes the dialog and passes the new position to
    // the view.
    val position by playerViewModel.currentPosition.collectAsState()
    // One text per line with the timing dropped. Without lyrics it is "", but the buttons that use
    // it are hidden then.
    val plainText = lyrics?.lines?.joinToString("\n") { it.text }.orEmpty()

    // Platform width is turned off so the dark column can fill the whole window.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(modifier = Modifier.fillMaxSize().background(Color(0xFF0C0B14)).padding(top = 12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onDismiss) { LyricsDialogParts.`getLambda$_835126098`()() }
                Column(modifier = Modifier.weight(1f)) {
                    Text(song.title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(song.artist, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, maxLines = 1)
                }
                if (lyrics != null) {
                    // Each tap takes 2 sp off, floored at 14: 20, then 18, 16, 14, and it stays at
                    // 14.
                    IconButton(onClick = { fontSize.value = (fontSize.value.value - 2f).coerceAtLeast(14f).sp }) {
                        LyricsDialogParts.`getLambda$_1731722844`()()
                    }
                    // Each tap adds 2 sp, capped at 32: from the default 20 it takes six taps to
                    // reach 32.
                    IconButton(onClick = { fontSize.value = (fontSize.value.value + 2f).coerceAtMost(32f).sp }) {
                        LyricsDialogParts.`getLambda$2085281253`()()
                    }
                    // Copies only the lyric lines, without the title or artist.
                    IconButton(onClick = {
                        clipboard.setText(AnnotatedString(plainText))
                        Toast.makeText(context, "Letra copiada", Toast.LENGTH_SHORT).show()
                    }) { LyricsDialogParts.`getLambda$_1482293459`()() }
                    // The shared text starts with "title - artist" and a blank line before the
                    // lyrics.
                    IconButton(onClick = {
                        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, "${song.title} - ${song.artist}\n\n$plainText")
                        context.startActivity(Intent.createChooser(send, "Compartilhar letra"))
                    }) { LyricsDialogParts.`getLambda$681680164`()() }
                }
            }
            if (lyrics == null) {
                Column(
                    modifier = Modifier.fillMaxSize().padding(32.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("Letra não cadastrada", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Esta música ainda não tem letra disponível.",
                        color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp, textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(20.dp))
                    Button(
                        onClick = onDismiss,
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
                        content = LyricsDialogParts.`getLambda$773969524`()
                    )
                }
            } else {
                // The weight gives the view all the height left under the toolbar.
                Box(modifier = Modifier.weight(1f)) {
                    // Seeks go straight to playerViewModel.seekTo. A saved LRC is written first
                    // and then bumps version, the key that makes the lyrics above load again.
                    SynchronizedLyricsView(
                        song = song,
                        lyrics = lyrics,
                        positionMs = position,
                        onSeekTo = playerViewModel::seekTo,
                        fontSize = fontSize,
                        onSaveLrc = {
                            LyricsRepository.saveEditedLrc(context, song.id, it)
                            version++
                        }
                    )
                }
            }
        }
    }
}
