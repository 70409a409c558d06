/*
 * Shows a dialog with the listening summary from ListeningStatsManager: cards for time, plays and
 * streak, the favorite hour and day, and three ranked lists. The summary is read into local state
 * when the dialog first composes and is read again only after a reset. Plays counted while the
 * dialog stays open therefore don't appear until it is reopened. StatCard and TopList are private
 * layout pieces fed from that summary.
 */
package com.example.ui.stats

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/** The user's listening summary (ListeningStatsManager): time, plays, streak and top lists, with a reset. */
@Composable
fun ListeningStatsDialog(onDismiss: () -> Unit) {
    val manager = ListeningStatsManager.getInstance(LocalContext.current)
    var summary by remember { mutableStateOf(manager.getSummary()) }

    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(24.dp), color = Color(0xFF141824)) {
            // Height is capped at 640 dp and the column scrolls, so long top lists scroll inside
            // the dialog.
            Column(
                modifier = Modifier.fillMaxWidth().heightIn(max = 640.dp).verticalScroll(rememberScrollState()).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text("Suas Estatísticas", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // Integer division splits the minutes. For example, 135 gives "2h 15min", and 45
                // gives "45 min" because hours is 0.
                val hours = summary.totalTimeMinutes / 60
                val minutes = summary.totalTimeMinutes % 60
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    StatCard("Tempo ouvido", if (hours > 0) "${hours}h ${minutes}min" else "$minutes min", Modifier.weight(1f))
                    StatCard("Músicas tocadas", "${summary.totalSongsPlayed}", Modifier.weight(1f))
                    StatCard("Sequência", "${summary.streakDays} dias", Modifier.weight(1f))
                }
                Text("Horário favorito: ${summary.favoriteTimeOfDay} • Dia favorito: ${summary.favoriteDayOfWeek}", color = Color(0xFFCBD5E1), fontSize = 13.sp)
                // Songs become "title — artist" paired with their play count, the pair shape
                // TopList takes; artists and genres are passed as they are.
                TopList("Músicas mais tocadas", summary.topSongs.map { "${it.title} — ${it.artist}" to it.playCount })
                TopList("Artistas favoritos", summary.topArtists)
                TopList("Gêneros favoritos", summary.topGenres)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Resets the stats in the manager, then reads the summary again so the dialog
                    // shows the cleared values.
                    OutlinedButton(onClick = { manager.resetStats(); summary = manager.getSummary() }, modifier = Modifier.weight(1f)) {
                        Text("Zerar", color = Color.White)
                    }
                    Button(onClick = onDismiss, modifier = Modifier.weight(1f)) { Text("Fechar") }
                }
            }
        }
    }
}

/**
 * Value above label in a tinted rounded box; the caller's modifier supplies the weight that splits
 * the row.
 */
@Composable
private fun StatCard(label: String, value: String, modifier: Modifier) {
    Column(modifier.clip(RoundedCornerShape(14.dp)).background(Color.White.copy(alpha = 0.06f)).padding(10.dp)) {
        Text(value, color = MaterialTheme.colorScheme.primary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Text(label, color = Color(0xFF94A3B8), fontSize = 11.sp)
    }
}

/**
 * Writes the title, then either the empty hint or the entries numbered from 1 in the order given.
 */
@Composable
private fun TopList(title: String, entries: List<Pair<String, Int>>) {
    Text(title, color = Color.White, fontWeight = FontWeight.SemiBold)
    if (entries.isEmpty()) Text("Nada ouvido ainda.", color = Color(0xFF94A3B8), fontSize = 13.sp)
    entries.forEachIndexed { i, (name, plays) ->
        Row {
            Text("${i + 1}. $name", color = Color(0xFFCBD5E1), fontSize = 13.sp, modifier = Modifier.weight(1f))
            // Singular only for exactly one play; 0 and larger counts use "plays".
            Text(if (plays == 1) "1 play" else "$plays plays", color = Color(0xFF94A3B8), fontSize = 13.sp)
        }
    }
}
