package com.example.ui.tools

import android.Manifest
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.example.MainActivity
import com.example.audio.AdaptiveVolumeManager
import com.example.models.Playlist
import com.example.models.Song
import com.example.sensor.PocketGestureManager
import com.example.ui.PlayerViewModel
import com.example.workout.WorkoutBpmManager
import com.example.workout.WorkoutPacePreset
import java.util.Locale
import kotlin.math.abs

private val SheetColor = Color(0xFF12101D)
private val Accent: Color @Composable get() = MaterialTheme.colorScheme.primary

/**
 * The tools of PlayerQuickToolsSheet the full player hands here by id (the others it handles
 * itself): the one-tap ones act and close at once, the rest open their sheet; other ids show nothing.
 */
@Composable
fun PlayerToolSheets(
    toolId: String,
    playerViewModel: PlayerViewModel,
    allSongs: List<Song>,
    onArtistBio: (String) -> Unit,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    when (toolId) {
        "RADIO_GENRE", "ARTIST_BIO", "CAR_MODE", "PIP_MODE" -> LaunchedEffect(toolId) {
            val song = playerViewModel.currentSong.value
            when (toolId) {
                "RADIO_GENRE" -> song?.let { playerViewModel.playGenreRadio(it.genre.orEmpty(), allSongs) }
                "ARTIST_BIO" -> song?.let { onArtistBio(it.artist) }
                "CAR_MODE" -> playerViewModel.toggleCarMode()
                "PIP_MODE" -> generateSequence(context) { (it as? ContextWrapper)?.baseContext }
                    .filterIsInstance<MainActivity>().firstOrNull()?.enterPipMode()
            }
            onClose()
        }
        "WORKOUT_BPM" -> WorkoutSheet(playerViewModel, allSongs, onClose)
        "ADAPTIVE_VOLUME" -> AdaptiveVolumeSheet(playerViewModel, onClose)
        "GESTURES" -> GesturesSheet(onClose)
        "EQUALIZER" -> EqualizerSheet(playerViewModel, onClose)
        "SLEEP_TIMER" -> SleepTimerSheet(playerViewModel, onClose)
    }
}

/** The player in the picture-in-picture window: the current song's title and artist and whether it plays. */
@Composable
fun PipPlayer(playerViewModel: PlayerViewModel) {
    val song by playerViewModel.currentSong.collectAsState()
    val playing by playerViewModel.isPlaying.collectAsState()
    Column(
        Modifier.fillMaxSize().background(Color(0xFF0C0B14)).padding(12.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Default.MusicNote, contentDescription = null, tint = Accent, modifier = Modifier.size(40.dp))
        Spacer(Modifier.height(8.dp))
        Text(song?.title ?: "Nada tocando", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 1)
        Text(song?.artist.orEmpty(), color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, maxLines = 1)
        Text(if (playing) "Tocando" else "Pausado", color = Accent, fontSize = 11.sp)
    }
}

@Composable
private fun ToolSheet(title: String, subtitle: String, onClose: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = SheetColor
    ) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(title, style = MaterialTheme.typography.titleLarge.copy(color = Color.White, fontWeight = FontWeight.Bold))
            Text(subtitle, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
            content()
        }
    }
}

@Composable
private fun ToggleRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = Color.White, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
private fun LabeledSlider(label: String, valueText: String, value: Float, range: ClosedFloatingPointRange<Float>, onChange: (Float) -> Unit) {
    Column {
        Row(Modifier.fillMaxWidth()) {
            Text(label, color = Color.White, fontSize = 13.sp, modifier = Modifier.weight(1f))
            Text(valueText, color = Accent, fontSize = 13.sp)
        }
        Slider(
            value = value, onValueChange = onChange, valueRange = range,
            colors = SliderDefaults.colors(thumbColor = Accent, activeTrackColor = Accent)
        )
    }
}

@Composable
private fun Chip(text: String, selected: Boolean, onClick: () -> Unit) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = if (selected) Accent.copy(alpha = 0.25f) else Color.White.copy(alpha = 0.05f),
        border = BorderStroke(1.dp, if (selected) Accent else Color.White.copy(alpha = 0.08f)),
        modifier = Modifier.padding(end = 8.dp).clickable(onClick = onClick)
    ) {
        Text(text, color = Color.White, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp))
    }
}

@Composable
private fun Stat(label: String, value: String, modifier: Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp)
        Text(label, color = Color.White.copy(alpha = 0.6f), fontSize = 11.sp)
    }
}

@Composable
private fun ActionButton(text: String, color: Color, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = color)) {
        Text(text, fontWeight = FontWeight.Bold)
    }
}

private fun clock(seconds: Long) = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)

private fun granted(context: Context, permission: String) =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/**
 * The workout: the pace preset, start/stop and the live session. While it runs the player plays
 * the catalog songs picked for the target BPM, picked again when the target (the cadence, in
 * AUTO_CADENCE) leaves the tolerance of the songs playing (the playlist id keeps their BPM).
 */
@Composable
private fun WorkoutSheet(playerViewModel: PlayerViewModel, allSongs: List<Song>, onClose: () -> Unit) {
    val context = LocalContext.current
    val manager = remember { WorkoutBpmManager.getInstance(context) }
    val state by manager.sessionState.collectAsState()
    // The step detector needs ACTIVITY_RECOGNITION; refused, the workout runs on the accelerometer.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { manager.startWorkout(state.preset) }

    LaunchedEffect(state.isActive, state.targetBpm) {
        if (!state.isActive) return@LaunchedEffect
        val playingBpm = playerViewModel.currentPlayingPlaylist.value?.id
            ?.takeIf { it.startsWith("workout_") }?.removePrefix("workout_")?.toIntOrNull()
        if (playingBpm == null || abs(state.targetBpm - playingBpm) > 18) {
            val songs = manager.filterSongsByWorkoutBpm(allSongs, state.targetBpm)
            if (songs.isNotEmpty()) {
                val playlist = Playlist(id = "workout_${state.targetBpm}", name = "Treino ${state.targetBpm} BPM", coverUrl = songs.first().getEffectiveCoverUrl(false), songs = songs)
                playerViewModel.playPlaylist(songs, 0, playlist)
            }
        }
    }

    ToolSheet("Modo Treino & BPM", "Músicas no ritmo dos seus passos", onClose) {
        Row(Modifier.fillMaxWidth()) {
            Stat("Passos", "${state.totalSteps}", Modifier.weight(1f))
            Stat("Cadência", "${state.currentCadenceSpm} spm", Modifier.weight(1f))
            Stat("Calorias", String.format(Locale.US, "%.1f kcal", state.caloriesBurned), Modifier.weight(1f))
        }
        Row(Modifier.fillMaxWidth()) {
            Stat("Tempo", clock(state.durationSeconds), Modifier.weight(1f))
            Stat("Alvo", "${state.targetBpm} BPM", Modifier.weight(1f))
        }
        WorkoutPacePreset.entries.forEach { preset ->
            val selected = preset == state.preset
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = if (selected) Color(0xFFF97316).copy(alpha = 0.2f) else Color.White.copy(alpha = 0.05f),
                modifier = Modifier.fillMaxWidth().clickable { manager.setTargetPreset(preset) }
            ) {
                Column(Modifier.padding(12.dp)) {
                    Text("${preset.emoji} ${preset.title}", color = Color.White, fontWeight = FontWeight.Bold)
                    Text("${preset.bpmMin}–${preset.bpmMax} BPM · ${preset.description}", color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
                }
            }
        }
        if (state.isActive) {
            ActionButton("Encerrar Treino", Color(0xFFEF4444)) { manager.stopWorkout() }
        } else {
            ActionButton("Iniciar Treino", Color(0xFFF97316)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !granted(context, Manifest.permission.ACTIVITY_RECOGNITION)) {
                    permission.launch(Manifest.permission.ACTIVITY_RECOGNITION)
                } else {
                    manager.startWorkout(state.preset)
                }
            }
        }
    }
}

/**
 * Adaptive volume: on/off (asking for the microphone first) and its settings; the volume it
 * computes goes to the player (on the main thread: the manager samples on a background one).
 */
@Composable
private fun AdaptiveVolumeSheet(playerViewModel: PlayerViewModel, onClose: () -> Unit) {
    val context = LocalContext.current
    val manager = remember { AdaptiveVolumeManager.getInstance(context) }
    val settings by manager.settings.collectAsState()
    val ambientDb by manager.currentAmbientDb.collectAsState()
    val volume by manager.calculatedVolume.collectAsState()
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok -> if (ok) manager.toggleEnabled(true) }

    LaunchedEffect(manager) {
        val main = ContextCompat.getMainExecutor(context)
        manager.onApplyVolume = { v -> main.execute { playerViewModel.player?.volume = v } }
        if (settings.isEnabled) manager.startSampling()
    }

    ToolSheet("Volume Inteligente", "Ajusta o volume ao barulho ao redor", onClose) {
        ToggleRow("Ativar Volume Inteligente", settings.isEnabled) { on ->
            if (on && !manager.hasRecordPermission()) permission.launch(Manifest.permission.RECORD_AUDIO) else manager.toggleEnabled(on)
        }
        Row(Modifier.fillMaxWidth()) {
            Stat("Ruído ambiente", "${ambientDb.toInt()} dB", Modifier.weight(1f))
            Stat("Volume aplicado", "${(volume * 100).toInt()}%", Modifier.weight(1f))
        }
        LabeledSlider("Sensibilidade", String.format(Locale.US, "%.1fx", settings.sensitivity), settings.sensitivity, 0.5f..2f) {
            manager.updateSettings(settings.copy(sensitivity = it))
        }
        LabeledSlider("Volume mínimo", "${(settings.minVolumeLimit * 100).toInt()}%", settings.minVolumeLimit, 0f..1f) {
            manager.updateSettings(settings.copy(minVolumeLimit = it.coerceAtMost(settings.maxVolumeLimit)))
        }
        LabeledSlider("Volume máximo", "${(settings.maxVolumeLimit * 100).toInt()}%", settings.maxVolumeLimit, 0f..1f) {
            manager.updateSettings(settings.copy(maxVolumeLimit = it.coerceAtLeast(settings.minVolumeLimit)))
        }
        ToggleRow("Transição suave", settings.smoothTransition) { manager.updateSettings(settings.copy(smoothTransition = it)) }
    }
}

/** Pocket gestures: each gesture on/off; the manager listens while at least one is on. */
@Composable
private fun GesturesSheet(onClose: () -> Unit) {
    val context = LocalContext.current
    val manager = remember { PocketGestureManager.getInstance(context) }
    val config by manager.config.collectAsState()
    val listening by manager.isListening.collectAsState()

    ToolSheet("Gestos Sem Olhar", if (listening) "Sensores ativos" else "Sensores desligados", onClose) {
        ToggleRow("Passar a mão para pular", config.waveToSkipEnabled) { manager.updateConfig(config.copy(waveToSkipEnabled = it)) }
        ToggleRow("Sacudir para pular", config.shakeToSkipEnabled) { manager.updateConfig(config.copy(shakeToSkipEnabled = it)) }
        ToggleRow("Sacudir para modo aleatório", config.shakeToShuffleEnabled) { manager.updateConfig(config.copy(shakeToShuffleEnabled = it)) }
        ToggleRow("Virar para pausar", config.flipToPauseEnabled) { manager.updateConfig(config.copy(flipToPauseEnabled = it)) }
        ToggleRow("Vibrar ao reconhecer", config.hapticFeedbackEnabled) { manager.updateConfig(config.copy(hapticFeedbackEnabled = it)) }
        LabeledSlider("Força da sacudida", String.format(Locale.US, "%.1f", config.shakeSensitivity), config.shakeSensitivity, 3.5f..15f) {
            manager.updateConfig(config.copy(shakeSensitivity = it))
        }
    }
}

private val EqBandLabels = listOf("60 Hz", "230 Hz", "910 Hz", "3,6 kHz", "14 kHz")

/** The equalizer over PlayerViewModel's EQ state; each setter applies the effects at once. */
@Composable
private fun EqualizerSheet(playerViewModel: PlayerViewModel, onClose: () -> Unit) {
    val enabled by playerViewModel.isEqEnabled.collectAsState()
    val preset by playerViewModel.selectedPreset.collectAsState()
    val bands by playerViewModel.bandLevels.collectAsState()
    val bass by playerViewModel.bassBoost.collectAsState()
    val virtualizer by playerViewModel.virtualizer.collectAsState()
    val clarity by playerViewModel.clarity.collectAsState()
    val loudness by playerViewModel.loudness.collectAsState()
    val balance by playerViewModel.balance.collectAsState()

    ToolSheet("Equalizador de Áudio", "Predefinição: $preset", onClose) {
        ToggleRow("Equalizador ativo", enabled) { playerViewModel.setEqEnabled(it) }
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
            playerViewModel.eqPresetsMap.keys.forEach { name -> Chip(name, name == preset) { playerViewModel.setPreset(name) } }
        }
        bands.forEachIndexed { i, level ->
            LabeledSlider(EqBandLabels[i], String.format(Locale.US, "%+.1f dB", level), level, -12f..12f) { playerViewModel.setBandLevel(i, it) }
        }
        LabeledSlider("Reforço de graves", "${bass.toInt()}%", bass, 0f..100f) { playerViewModel.setBassBoost(it) }
        LabeledSlider("Som 3D", "${virtualizer.toInt()}%", virtualizer, 0f..100f) { playerViewModel.setVirtualizer(it) }
        LabeledSlider("Clareza", "${clarity.toInt()}%", clarity, 0f..100f) { playerViewModel.setClarity(it) }
        LabeledSlider("Loudness", String.format(Locale.US, "%+.1f dB", loudness), loudness, -6f..6f) { playerViewModel.setLoudness(it) }
        LabeledSlider("Balanço E/D", String.format(Locale.US, "%+.2f", balance), balance, -1f..1f) { playerViewModel.setBalance(it) }
        ActionButton("Restaurar padrão", Color.White.copy(alpha = 0.12f)) { playerViewModel.resetEq() }
    }
}

private val SleepDurations = listOf(5, 10, 15, 30, 45, 60, 90)

/** The sleep timer: a duration starts it, the remaining time counts down, cancel stops it. */
@Composable
private fun SleepTimerSheet(playerViewModel: PlayerViewModel, onClose: () -> Unit) {
    val remaining by playerViewModel.sleepTimerRemainingSeconds.collectAsState()
    ToolSheet("Timer de Sono", "Pausa a música quando o tempo acabar", onClose) {
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
            SleepDurations.forEach { minutes -> Chip("$minutes min", false) { playerViewModel.setSleepTimer(minutes) } }
        }
        remaining?.let { seconds ->
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text(clock(seconds), color = Color(0xFFEAB308), fontSize = 40.sp, fontWeight = FontWeight.Bold)
            }
            ActionButton("Cancelar timer", Color(0xFFEF4444)) { playerViewModel.cancelSleepTimer() }
        }
    }
}
