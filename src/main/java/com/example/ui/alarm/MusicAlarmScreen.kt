package com.example.ui.alarm

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.models.MusicAlarm
import com.example.models.MusicAlarmSource
import com.example.ui.home.HomeViewModel
import com.example.ui.playlist.PlaylistViewModel
import java.util.UUID
import kotlinx.coroutines.delay

private val dayNames = listOf(1 to "Dom", 2 to "Seg", 3 to "Ter", 4 to "Qua", 5 to "Qui", 6 to "Sex", 7 to "Sáb")
private val sourceNames = listOf(
    MusicAlarmSource.SPECIFIC_SONG to "Música", MusicAlarmSource.PLAYLIST to "Playlist",
    MusicAlarmSource.FAVORITES to "Favoritas", MusicAlarmSource.RANDOM_LIBRARY to "Aleatória"
)
private val muted = Color(0xFF94A3B8)
private val accent: Color @Composable get() = MaterialTheme.colorScheme.primary

/**
 * The music alarms: the next one to ring, each alarm with its switch and delete button, and the
 * form that adds one or edits the one tapped.
 */
@Composable
fun MusicAlarmScreen(viewModel: HomeViewModel, playlistViewModel: PlaylistViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val manager = remember { MusicAlarmManager.getInstance(context) }
    val alarms by manager.alarms.collectAsState()
    // null: the list; a blank alarm: a new one
    var editing by remember { mutableStateOf<MusicAlarm?>(null) }
    // advances at each minute boundary so the next alarm and its countdown are recomputed
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    LaunchedEffect(Unit) {
        while (true) {
            delay(60_000L - System.currentTimeMillis() % 60_000L)
            now = System.currentTimeMillis()
        }
    }

    Column(Modifier.fillMaxSize().background(Color(0xFF0C0B14)).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { if (editing != null) editing = null else onBack() }) {
                Icon(Icons.Filled.ArrowBack, contentDescription = "Voltar", tint = Color.White)
            }
            Text("Despertador Musical", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            if (editing == null) IconButton(onClick = { editing = MusicAlarm(id = "", hour = 7, minute = 0) }) {
                Icon(Icons.Filled.Add, contentDescription = "Novo alarme", tint = Color.White)
            }
        }
        val form = editing
        if (form != null) {
            AlarmForm(form, viewModel, playlistViewModel, onCancel = { editing = null }) {
                manager.saveAlarm(it)
                editing = null
            }
            return@Column
        }
        val next = remember(alarms, now) { manager.getNextUpcomingAlarmInfo() }
        Text(
            next?.let { (alarm, inText) -> "Próximo alarme: ${alarm.formattedTime} (em $inText)" } ?: "Nenhum alarme ativo",
            color = accent, fontSize = 15.sp
        )
        if (alarms.isEmpty()) Text("Nenhum alarme criado. Toque em + para criar.", color = muted)
        alarms.forEach { alarm ->
            Row(
                Modifier.fillMaxWidth().background(Color(0xFF1E1B2E), RoundedCornerShape(12.dp)).clickable { editing = alarm }.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text(alarm.formattedTime, color = if (alarm.isEnabled) Color.White else muted, fontSize = 32.sp, fontWeight = FontWeight.Bold)
                    Text("${alarm.label} · ${alarm.repeatDaysSummary}", color = muted, fontSize = 13.sp)
                    Text(sourceText(alarm), color = muted, fontSize = 13.sp)
                }
                Switch(checked = alarm.isEnabled, onCheckedChange = { manager.toggleAlarm(alarm.id, it) })
                IconButton(onClick = { manager.deleteAlarm(alarm.id) }) {
                    Icon(Icons.Filled.Delete, contentDescription = "Excluir ${alarm.label}", tint = muted)
                }
            }
        }
    }
}

private fun sourceText(alarm: MusicAlarm): String = when (alarm.musicSource) {
    MusicAlarmSource.SPECIFIC_SONG -> "🎵 ${alarm.songTitle ?: "Toque padrão"}"
    MusicAlarmSource.PLAYLIST -> "📃 ${alarm.playlistTitle ?: "Playlist"}"
    MusicAlarmSource.FAVORITES -> "❤️ Favoritas"
    MusicAlarmSource.RANDOM_LIBRARY -> "🔀 Aleatória da biblioteca"
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun AlarmForm(
    initial: MusicAlarm,
    viewModel: HomeViewModel,
    playlistViewModel: PlaylistViewModel,
    onCancel: () -> Unit,
    onSave: (MusicAlarm) -> Unit
) {
    val songs by viewModel.songs.collectAsState()
    val playlists by playlistViewModel.playlists.collectAsState()
    var hour by remember { mutableStateOf("%02d".format(initial.hour)) }
    var minute by remember { mutableStateOf("%02d".format(initial.minute)) }
    var days by remember { mutableStateOf(initial.daysOfWeek.toSet()) }
    var label by remember { mutableStateOf(initial.label) }
    var source by remember { mutableStateOf(initial.musicSource) }
    var song by remember { mutableStateOf(songs.find { it.id == initial.songId }) }
    var playlist by remember { mutableStateOf(playlists.find { it.id == initial.playlistId }) }
    var query by remember { mutableStateOf("") }
    var volume by remember { mutableStateOf(initial.targetVolumePercent.toFloat()) }
    var fadeIn by remember { mutableStateOf(initial.volumeFadeInSeconds.toFloat()) }

    val h = hour.toIntOrNull()?.takeIf { it in 0..23 }
    val m = minute.toIntOrNull()?.takeIf { it in 0..59 }
    // an edit that keeps its source may keep the song or playlist it had
    val keeps = initial.id.isNotEmpty() && source == initial.musicSource
    val chosen = when (source) {
        MusicAlarmSource.SPECIFIC_SONG -> song != null || keeps
        MusicAlarmSource.PLAYLIST -> playlist != null || keeps
        else -> true
    }

    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        OutlinedTextField(hour, { hour = it.filter(Char::isDigit).take(2) }, label = { Text("Hora") }, singleLine = true, modifier = Modifier.weight(1f))
        OutlinedTextField(minute, { minute = it.filter(Char::isDigit).take(2) }, label = { Text("Minuto") }, singleLine = true, modifier = Modifier.weight(1f))
    }
    Text("Repetir: " + initial.copy(daysOfWeek = days.toList()).repeatDaysSummary, color = muted)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        dayNames.forEach { (day, name) ->
            FilterChip(selected = day in days, onClick = { days = if (day in days) days - day else days + day }, label = { Text(name) })
        }
    }
    OutlinedTextField(label, { label = it }, label = { Text("Nome do alarme") }, singleLine = true, modifier = Modifier.fillMaxWidth())
    Text("Tocar", color = Color.White, fontWeight = FontWeight.SemiBold)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        sourceNames.forEach { (value, name) -> FilterChip(selected = source == value, onClick = { source = value }, label = { Text(name) }) }
    }
    when (source) {
        MusicAlarmSource.SPECIFIC_SONG -> {
            Text("Música: ${song?.title ?: initial.songTitle.takeIf { keeps } ?: "nenhuma"}", color = accent)
            OutlinedTextField(query, { query = it }, label = { Text("Buscar música") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            songs.filter { query.isBlank() || it.title.contains(query, true) || it.artist.contains(query, true) }.take(20).forEach {
                Text("${it.title} — ${it.artist}", color = if (it.id == song?.id) accent else Color.White,
                    modifier = Modifier.fillMaxWidth().clickable { song = it }.padding(vertical = 8.dp))
            }
        }
        MusicAlarmSource.PLAYLIST -> playlists.forEach {
            Text("${it.name} (${it.songs.size} músicas)", color = if (it.id == (playlist?.id ?: initial.playlistId)) accent else Color.White,
                modifier = Modifier.fillMaxWidth().clickable { playlist = it }.padding(vertical = 8.dp))
        }
        MusicAlarmSource.FAVORITES -> Text("Uma das suas músicas favoritas, sorteada na hora", color = muted)
        MusicAlarmSource.RANDOM_LIBRARY -> Text("Uma música da biblioteca, sorteada na hora", color = muted)
    }
    Text("Volume: ${volume.toInt()}%", color = Color.White)
    Slider(value = volume, onValueChange = { volume = it }, valueRange = 10f..100f)
    Text("Aumento gradual: ${fadeIn.toInt()} s", color = Color.White)
    Slider(value = fadeIn, onValueChange = { fadeIn = it }, valueRange = 0f..120f)
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        TextButton(onClick = onCancel) { Text("Cancelar") }
        Button(enabled = h != null && m != null && chosen, onClick = {
            val base = initial.copy(
                id = initial.id.ifEmpty { UUID.randomUUID().toString() }, label = label.ifBlank { "Acordar com Música" },
                hour = h!!, minute = m!!, daysOfWeek = days.sorted(), isEnabled = true, musicSource = source,
                targetVolumePercent = volume.toInt(), volumeFadeInSeconds = fadeIn.toInt()
            )
            onSave(
                when (source) {
                    MusicAlarmSource.SPECIFIC_SONG -> song?.let { base.withSong(it).copy(playlistId = null, playlistTitle = null) } ?: base
                    // A playlist alarm names one of its songs too, for when the catalog doesn't hold
                    // the playlist as it rings.
                    MusicAlarmSource.PLAYLIST -> playlist?.let { base.withSong(it.songs.randomOrNull()).copy(playlistId = it.id, playlistTitle = it.name) } ?: base
                    else -> base.withSong(null).copy(playlistId = null, playlistTitle = null)
                }
            )
        }) { Text("Salvar alarme") }
    }
}
