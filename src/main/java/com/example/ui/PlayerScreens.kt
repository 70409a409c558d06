/*
 * Compose screens of the player: a mini bar, the full player, the queue sheet and a referral bonus
 * dialog. Each screen collects the StateFlows of PlayerViewModel with collectAsState, so it
 * recomposes whenever the model emits, and sends every user action back as a call on the model,
 * such as togglePlayPause, seekTo or moveQueueItem. FullPlayerScreen also reads download state
 * from the OfflineMusicManager instance and opens QueueSheet and PlayerQuickToolsSheet. The screen
 * of the chosen tool is drawn by the caller through toolContent until that screen calls its close
 * lambda. When a song has no usable cover, a generated SVG cover seeded by the song id is shown
 * instead.
 */
package com.example.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.Player
import coil.compose.AsyncImage
import com.example.api.BonusDetalhes
import com.example.models.Song
import com.example.ui.theme.rememberAlbumPalette
import com.example.ui.tools.PlayerQuickToolsSheet

/**
 * Grey used for secondary text such as artists, times and queue numbers.
 */
private val Muted = Color(0xFF94A3B8)
/**
 * A composable getter, so it can be read only during composition, and it follows the current
 * theme's primary colour.
 */
private val Accent: Color @Composable get() = MaterialTheme.colorScheme.primary

/** m:ss of [ms]. */
private fun formatTime(ms: Long): String {
    // Negative input is clamped to zero and minutes never roll into hours: 125400 ms gives 125 s,
    // shown as "2:05", and 3725000 ms gives "62:05".
    val s = (ms.coerceAtLeast(0L) / 1000L)
    return "%d:%02d".format(s / 60, s % 60)
}

/**
 * Always asks for the normal cover (data saver off). When both cover fields are blank, it draws
 * the SVG cover seeded by the song id, so a song keeps the same colour on every screen. The dark
 * background shows while the image loads.
 */
@Composable
private fun Cover(song: Song, size: Dp, corner: Dp) {
    AsyncImage(
        model = song.getEffectiveCoverUrl(false) ?: Song.generateSvgFallbackCover(song.title, song.artist, song.id),
        contentDescription = "Capa de ${song.title}",
        contentScale = ContentScale.Crop,
        modifier = Modifier.size(size).clip(RoundedCornerShape(corner)).background(Color(0xFF282828))
    )
}

/**
 * The bar above the home while a song is loaded: cover, title and artist (a tap opens the full
 * player), previous, play/pause and next, and the song's progress.
 */
@Composable
fun MiniPlayer(playerViewModel: PlayerViewModel, onOpen: () -> Unit) {
    val song by playerViewModel.currentSong.collectAsState()
    val isPlaying by playerViewModel.isPlaying.collectAsState()
    val position by playerViewModel.currentPosition.collectAsState()
    val duration by playerViewModel.duration.collectAsState()
    // Emits nothing while no song is loaded, so the bar takes no space; the flows above are still
    // collected and bring it back when a song arrives.
    val current = song ?: return
    Surface(color = Color(0xFF1E1B2E), modifier = Modifier.fillMaxWidth()) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Cover(current, 44.dp, 8.dp)
                Column(modifier = Modifier.weight(1f).padding(horizontal = 10.dp)) {
                    Text(current.title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(current.artist, color = Muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                IconButton(onClick = { playerViewModel.skipToPrevious() }, content = ComposableSingletonsMusicAppKt.skipPreviousIcon)
                IconButton(onClick = { playerViewModel.togglePlayPause() }) {
                    Icon(if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow, if (isPlaying) "Pausar" else "Tocar", tint = Color.White)
                }
                IconButton(onClick = { playerViewModel.skipToNext() }, content = ComposableSingletonsMusicAppKt.skipNextIcon)
            }
            // Fraction of the song played, clamped to 0..1. For example, 45000 ms of 180000 ms
            // gives 0.25. A duration of 0 or less shows an empty bar instead of dividing by zero.
            LinearProgressIndicator(
                progress = { if (duration > 0) (position.toFloat() / duration).coerceIn(0f, 1f) else 0f },
                modifier = Modifier.fillMaxWidth().height(2.dp),
                color = Accent, trackColor = Color.White.copy(alpha = 0.1f)
            )
        }
    }
}

/**
 * The icon is drawn at 60% of the button size, so a 72.dp button holds a 43.2.dp icon.
 */
@Composable
private fun ControlButton(icon: ImageVector, description: String, size: Dp, tint: Color = Color.White, onClick: () -> Unit) {
    IconButton(onClick = onClick, modifier = Modifier.size(size)) {
        Icon(icon, description, tint = tint, modifier = Modifier.size(size * 0.6f))
    }
}

/**
 * The full player: the cover over the album's colours, title and artist, favourite and offline
 * download, the seek bar and transport, shuffle and repeat, the genre radio, the queue sheet and
 * the quick tools (the chosen tool's screen comes from [toolContent]). In car mode the controls
 * are large and the cover small.
 */
@Composable
fun FullPlayerScreen(
    playerViewModel: PlayerViewModel,
    allSongs: List<Song>,
    onClose: () -> Unit,
    toolContent: @Composable (toolId: String, close: () -> Unit) -> Unit
) {
    val song by playerViewModel.currentSong.collectAsState()
    val isPlaying by playerViewModel.isPlaying.collectAsState()
    val position by playerViewModel.currentPosition.collectAsState()
    val duration by playerViewModel.duration.collectAsState()
    val shuffle by playerViewModel.isShuffleEnabled.collectAsState()
    val repeatMode by playerViewModel.repeatMode.collectAsState()
    val favorites by playerViewModel.favoriteSongIds.collectAsState()
    val radioActive by playerViewModel.isRadioActive.collectAsState()
    val radioName by playerViewModel.radioGenreName.collectAsState()
    val carMode by playerViewModel.isCarMode.collectAsState()
    val context = LocalContext.current
    // Remembered, so the manager is looked up once for this composition rather than on every
    // recomposition.
    val offline = remember { OfflineMusicManager.getInstance(context) }
    val downloaded by offline.downloadedSongs.collectAsState()
    val progressMap by offline.downloadProgressMap.collectAsState()
    // The colours come from the normal cover URL; the palette gets null while no song is loaded.
    val palette = rememberAlbumPalette(song?.getEffectiveCoverUrl(false))
    var showQueue by remember { mutableStateOf(false) }
    var showTools by remember { mutableStateOf(false) }
    // Id of the tool picked in the quick tools sheet; while it is non-null, toolContent is drawn
    // at the end of this screen.
    var activeTool by remember { mutableStateOf<String?>(null) }
    // While the thumb is dragged the bar shows the drag, and the seek happens on release.
    var dragPosition by remember { mutableStateOf<Float?>(null) }

    // The system back gesture closes the player through onClose instead of leaving the screen
    // beneath it.
    BackHandler(onBack = onClose)
    // Taps stop here rather than reaching the home below.
    Box(
        modifier = Modifier.fillMaxSize().background(palette.gradientBrush)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                ControlButton(Icons.Default.KeyboardArrowDown, "Fechar player", 44.dp, onClick = onClose)
                Text(
                    if (radioActive) "📻 Rádio ${radioName.orEmpty()}" else "Tocando agora",
                    color = Color.White, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.weight(1f)
                )
                ControlButton(Icons.AutoMirrored.Filled.QueueMusic, "Fila de reprodução", 44.dp) { showQueue = true }
                ControlButton(Icons.Default.Apps, "Ferramentas", 44.dp) { showTools = true }
            }
            // A local copy so the null check below smart-casts; a delegated property cannot be
            // smart-cast.
            val current = song
            // With no song, only the header row and a centred message are shown. return@Column
            // skips the rest of the column, but the sheets and tool content after the Box are
            // still drawn.
            if (current == null) {
                Spacer(Modifier.weight(1f))
                Text("Nenhuma música tocando", color = Muted)
                Spacer(Modifier.weight(1f))
                return@Column
            }
            // Car mode uses less top space and a 120.dp cover in place of the full-width square
            // cover.
            Spacer(Modifier.height(if (carMode) 12.dp else 24.dp))
            if (carMode) {
                Cover(current, 120.dp, 16.dp)
            } else {
                Box(modifier = Modifier.fillMaxWidth().aspectRatio(1f), contentAlignment = Alignment.Center) {
                    AsyncImage(
                        model = current.getEffectiveCoverUrl(false) ?: Song.generateSvgFallbackCover(current.title, current.artist, current.id),
                        contentDescription = "Capa de ${current.title}", contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(20.dp)).background(palette.cardSurface)
                    )
                }
            }
            Spacer(Modifier.height(20.dp))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(current.title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = if (carMode) 28.sp else 22.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(current.artist, color = Color.White.copy(alpha = 0.7f), fontSize = if (carMode) 20.sp else 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // Favourite state comes from the model's set of song ids, so the heart follows
                // changes made anywhere in the app.
                val isFavorite = current.id in favorites
                ControlButton(
                    if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    if (isFavorite) "Remover dos favoritos" else "Favoritar", 44.dp,
                    tint = if (isFavorite) Color(0xFFEF4444) else Color.White
                ) { playerViewModel.toggleFavorite(current) }
                when {
                    // Checked in order: a finished download wins over an entry in the progress
                    // map. An id present in the map with no value shows 0 progress. Otherwise the
                    // download button is shown.
                    current.id in downloaded -> ControlButton(Icons.Default.DownloadDone, "Remover download", 44.dp, tint = palette.accent) {
                        playerViewModel.removeCurrentSongOffline()
                    }
                    current.id in progressMap -> CircularProgressIndicator(
                        progress = { progressMap[current.id] ?: 0f }, color = palette.accent, modifier = Modifier.padding(10.dp).size(24.dp)
                    )
                    else -> ControlButton(Icons.Default.Download, "Baixar música", 44.dp) { playerViewModel.downloadCurrentSong() }
                }
            }
            Spacer(Modifier.height(12.dp))
            // While dragging, the bar shows dragPosition. Otherwise it shows the playback position
            // clamped into the range. The duration is raised to at least 1 so the range is never
            // 0..0: with an unknown duration of 0, the range is 0..1 and the thumb sits at most at
            // 1.
            Slider(
                value = dragPosition ?: position.toFloat().coerceIn(0f, duration.coerceAtLeast(1L).toFloat()),
                onValueChange = { dragPosition = it },
                onValueChangeFinished = { dragPosition?.let { playerViewModel.seekTo(it.toLong()) }; dragPosition = null },
                valueRange = 0f..duration.coerceAtLeast(1L).toFloat(),
                colors = SliderDefaults.colors(thumbColor = Color.White, activeTrackColor = palette.accent, inactiveTrackColor = Color.White.copy(alpha = 0.2f))
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // The elapsed label follows the thumb during a drag, so the user sees the target
                // time before releasing.
                Text(formatTime(dragPosition?.toLong() ?: position), color = Muted, fontSize = 12.sp)
                Text(formatTime(duration), color = Muted, fontSize = 12.sp)
            }
            Spacer(Modifier.height(12.dp))
            // Play button size and side button size; both are larger in car mode.
            val big = if (carMode) 96.dp else 72.dp
            val side = if (carMode) 80.dp else 52.dp
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                // Shuffle and repeat are hidden in car mode, leaving only previous, play/pause and
                // next.
                if (!carMode) {
                    ControlButton(Icons.Default.Shuffle, "Aleatório", 44.dp, tint = if (shuffle) palette.accent else Color.White) { playerViewModel.toggleShuffle() }
                }
                ControlButton(Icons.Default.SkipPrevious, "Anterior", side) { playerViewModel.skipToPrevious() }
                Surface(shape = CircleShape, color = Color.White, modifier = Modifier.size(big)) {
                    ControlButton(if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow, if (isPlaying) "Pausar" else "Tocar", big, tint = Color.Black) {
                        playerViewModel.togglePlayPause()
                    }
                }
                ControlButton(Icons.Default.SkipNext, "Próxima", side) { playerViewModel.skipToNext() }
                if (!carMode) {
                    // The RepeatOne icon appears only for REPEAT_MODE_ONE. The accent tint marks
                    // any mode other than REPEAT_MODE_OFF, so repeat-all shows the plain repeat
                    // icon in the accent colour.
                    ControlButton(
                        if (repeatMode == Player.REPEAT_MODE_ONE) Icons.Default.RepeatOne else Icons.Default.Repeat, "Repetir", 44.dp,
                        tint = if (repeatMode == Player.REPEAT_MODE_OFF) Color.White else palette.accent
                    ) { playerViewModel.toggleRepeat() }
                }
            }
            Spacer(Modifier.height(16.dp))
            // Only the first matching button is shown: exiting car mode beats stopping the radio,
            // which beats starting a genre radio. With no genre and neither mode active, nothing
            // is shown.
            when {
                carMode -> Button(onClick = { playerViewModel.setCarMode(false) }) { Text("Sair do modo carro") }
                radioActive -> TextButton(onClick = { playerViewModel.stopRadioMode() }) { Text("Parar rádio", color = Color.White) }
                // Passes the song's genre along with the whole allSongs list this screen was
                // given.
                !current.genre.isNullOrBlank() -> TextButton(onClick = { playerViewModel.playGenreRadio(current.genre, allSongs) }) {
                    Text("📻 Rádio ${current.genre}", color = Color.White)
                }
            }
        }
    }
    // Drawn after the Box, so these sheets lie over the player. They are drawn even when no song
    // is loaded.
    if (showQueue) QueueSheet(playerViewModel, onDismiss = { showQueue = false })
    if (showTools) PlayerQuickToolsSheet(song = song, onToolSelected = { activeTool = it }, onDismiss = { showTools = false })
    // toolContent gets the tool id and a close lambda; the lambda clears activeTool, which removes
    // the tool screen on the next recomposition.
    activeTool?.let { id -> toolContent(id) { activeTool = null } }
}

/**
 * The play queue: the playing song marked; a tap plays an item; each item's menu plays it next,
 * adds it to the end, moves it up or down or removes it; "Limpar próximas" clears what comes after
 * the playing song.
 */
@Composable
fun QueueSheet(playerViewModel: PlayerViewModel, onDismiss: () -> Unit) {
    val queue by playerViewModel.queue.collectAsState()
    val currentIndex by playerViewModel.currentIndex.collectAsState()
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Color(0xFF12101D)) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Fila de reprodução", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 20.sp, modifier = Modifier.weight(1f))
            // Enabled only when a song comes after the playing one. With 5 items and currentIndex
            // 4, 4 < 4 is false. With an empty queue and currentIndex -1, -1 < -1 is false as
            // well.
            TextButton(onClick = { playerViewModel.clearUpcomingQueue() }, enabled = currentIndex < queue.size - 1) { Text("Limpar próximas") }
        }
        // The LazyColumn below is still composed with no rows, so the message is the only content.
        if (queue.isEmpty()) Text("A fila está vazia", color = Muted, modifier = Modifier.padding(20.dp))
        LazyColumn(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
            // The playing row is chosen by position, not by song id, so a song queued twice is
            // highlighted only where it is playing.
            itemsIndexed(queue) { index, song ->
                val playing = index == currentIndex
                // No item key is given, so the menu's open state belongs to the row position
                // rather than to the song.
                var menu by remember { mutableStateOf(false) }
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { playerViewModel.playQueueItem(index) }
                        .background(if (playing) Accent.copy(alpha = 0.15f) else Color.Transparent)
                        .padding(horizontal = 20.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The playing row shows an equaliser icon. Other rows show their 1-based
                    // position in a 20.dp slot, so titles stay aligned.
                    if (playing) Icon(Icons.Default.GraphicEq, "Tocando agora", tint = Accent, modifier = Modifier.size(20.dp))
                    else Text("${index + 1}", color = Muted, fontSize = 13.sp, textAlign = TextAlign.Center, modifier = Modifier.width(20.dp))
                    Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                        Text(song.title, color = if (playing) Accent else Color.White, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(song.artist, color = Muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    Box {
                        IconButton(onClick = { menu = true }) { Icon(Icons.Default.MoreVert, "Opções de ${song.title}", tint = Muted) }
                        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                            // Each entry is a label, its enabled flag and its action. Moving up is
                            // disabled on the first row and moving down on the last. A click
                            // closes the menu first and then runs the action with the index
                            // captured when the row was composed.
                            listOf(
                                Triple("Tocar a seguir", true) { playerViewModel.addToQueueNext(song) },
                                Triple("Adicionar ao fim da fila", true) { playerViewModel.addToQueueEnd(song) },
                                Triple("Mover para cima", index > 0) { playerViewModel.moveQueueItem(index, index - 1) },
                                Triple("Mover para baixo", index < queue.size - 1) { playerViewModel.moveQueueItem(index, index + 1) },
                                Triple("Remover da fila", true) { playerViewModel.removeFromQueue(index) }
                            ).forEach { (label, enabled, run) ->
                                DropdownMenuItem(text = { Text(label) }, enabled = enabled, onClick = { menu = false; run() })
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The referral bonus a play report brought (ReferralManager.bonusDialogDetails). */
@Composable
fun ReferralBonusDialog(details: BonusDetalhes, onDismiss: () -> Unit) {
    // When dias_indicado is null, the text shows 3 days.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Color(0xFF1E1B2E),
        title = { Text("🎉 Bônus de indicação ativado!", color = Color.White, fontWeight = FontWeight.Bold) },
        text = {
            Text(
                "Você ganhou +${details.dias_indicado ?: 3} dias VIP por entrar com um código de indicação. Quem te indicou também foi recompensado!",
                color = Color(0xFFCBD5E1)
            )
        },
        confirmButton = { Button(onClick = onDismiss) { Text("Aproveitar") } }
    )
}
