/*
 * Shows a full-screen dialog that builds a playlist from the caller's songs in one of two modes.
 * In habit mode, four chip rows choose a habit, a time of day, an energy level and a genre. In
 * prompt mode, the user types free text or taps a preset phrase. Either generate button sets
 * isLoading, clears the previous result and launches a suspend function that waits briefly, scores
 * every song with fixed rules, keeps the top entries and returns a Playlist through onResult
 * before calling onLoading(false). Both tabs share one result card that renders whatever
 * generatedPlaylist holds, and its buttons store the playlist, optionally start playback, report
 * it to onPlaylistCreated and close the dialog.
 */
package com.example.ui.playlist

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.QueueMusic
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.example.models.Playlist
import com.example.models.Song
import com.example.ui.PlayerViewModel
import com.example.ui.theme.spotifyBlack
import com.example.ui.theme.spotifyCardGray
import com.example.ui.theme.spotifyGreen
import com.example.ui.theme.spotifyTextSecondary
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun AiPlaylistDialog(
    availableSongs: List<Song> = emptyList(),
    playlistViewModel: PlaylistViewModel,
    playerViewModel: com.example.ui.PlayerViewModel,
    onDismiss: () -> Unit,
    onPlaylistCreated: (Playlist) -> Unit = {}
) {
    // Used only by the Toast calls in the prompt button and the two result buttons.
    val context = LocalContext.current
    // Jobs launched here belong to the dialog's composition. If the dialog leaves composition
    // while a generation is still in its delay, the job is cancelled and neither callback runs.
    val scope = rememberCoroutineScope()
    // Decides which block of items the LazyColumn emits. The result item is emitted for both
    // values, so a playlist generated on one tab stays visible after switching to the other.
    var selectedTab by remember { mutableStateOf(0) } // 0: Personal Habit, 1: Text Prompt
    
    // Habit mode selection states
    var selectedHabit by remember { mutableStateOf("Treino & Academia") }
    // Each default must equal an entry of its chip list exactly, because chips are marked selected
    // by string equality and generateAiPlaylist matches these same strings in its when branches.
    var selectedTimeOfDay by remember { mutableStateOf("Manhã (Energia)") }
    // Only the three strings in energyList have a scoring branch. This default selects the branch
    // that rewards shorter songs and titles containing Power or Fire.
    var selectedEnergy by remember { mutableStateOf("Alta Intensidade") }
    var selectedGenre by remember { mutableStateOf("Todos") }
    
    // Generation call-loading States
    var promptInput by remember { mutableStateOf("") }
    // Set to true by either generate button before launching, and set to false only by the
    // generator's onLoading callback. While it is true, both tabs' generate buttons are disabled,
    // so a second job cannot start from either tab.
    var isLoading by remember { mutableStateOf(false) }
    // Reset to null on each generate click so the old result card disappears until onResult
    // delivers the new playlist.
    var generatedPlaylist by remember { mutableStateOf<Playlist?>(null) }

    // These strings are compared verbatim in generateAiPlaylist's habit branches and name
    // selection. Renaming one here without changing the matching branch drops its bonus.
    val habitsList = listOf("Treino & Academia", "Trabalho & Foco", "Relax & Desacelerar", "Viagem & Estrada", "Festa & Animação")
    // Tarde (Produtividade) has no branch in the time-of-day scoring, so choosing it adds nothing
    // to any song.
    val timesList = listOf("Manhã (Energia)", "Tarde (Produtividade)", "Noite (Relax)", "Madrugada (Vibes)")
    // Each value selects one energy branch in the scorer; the chips appear in this order.
    val energyList = listOf("Suave / Intimista", "Moderada / Equilibrada", "Alta Intensidade")
    // Keyed on availableSongs, so the genre list is rebuilt only when a different list is passed
    // in, not on every recomposition.
    val genresList = remember(availableSongs) {
        // A song's genre field may hold several comma-separated genres. They are split, trimmed,
        // stripped of blanks and of the two placeholder names (in any case), then deduplicated and
        // sorted. Example: genres "Rock, Pop", "pop" and "Unknown" give Pop, Rock, pop, because
        // distinct and sorted are both case-sensitive.
        val dynGenres = availableSongs.mapNotNull { it.genre }
            .flatMap { it.split(",") }
            .map { it.trim() }
            .filter { it.isNotBlank() && !it.equals("Desconhecido", ignoreCase = true) && !it.equals("Unknown", ignoreCase = true) }
            .distinct()
            .sorted()
        if (dynGenres.isNotEmpty()) {
            listOf("Todos") + dynGenres
        } else {
            listOf("Todos")
        }
    }

    // Tapping a phrase copies it verbatim into promptInput. Its chip shows as selected only while
    // the text field still equals that exact string, so any edit deselects it. Example: the MPB
    // phrase splits into words that include acústico, which turns on the Flow and Relax genre
    // hints in generateQuickPlaylist.
    val quickVibes = listOf(
        "⚡ Treino Pesado & Motivação",
        "☕ Foco Lo-Fi & Estudo",
        "🌧️ MPB Acústico para Tarde Chuvosa",
        "🚗 Pop & Synthwave na Estrada",
        "🎉 Festa Anos 80 & 90"
    )

    // usePlatformDefaultWidth = false lets the Surface fill the whole screen instead of the
    // platform's default dialog width. Dismiss requests from the system go straight to onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = spotifyBlack
        ) {
            // systemBarsPadding keeps the header and the bottom of the list out from under the
            // system bars, which the full-screen surface would otherwise cover.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .systemBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // HEADER
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Closes without saving. Any generated playlist is discarded along with the
                    // dialog's state.
                    IconButton(
                        onClick = { onDismiss() },
                        modifier = Modifier
                            .size(40.dp)
                            .clip(CircleShape)
                            .background(Color.White.copy(alpha = 0.1f))
                    ) {
                        Text("✕", color = Color.White, fontSize = 18.sp)
                    }

                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Filled.AutoAwesome,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = spotifyGreen
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = "IA Playlist Generator",
                            style = MaterialTheme.typography.titleLarge.copy(
                                color = Color.White,
                                fontWeight = FontWeight.ExtraBold
                            )
                        )
                    }

                    // Matches the 40.dp close button so that SpaceBetween leaves the title centred
                    // between two equal-width ends.
                    Spacer(modifier = Modifier.width(40.dp)) // Balancing spacing
                }

                // MODE SELECTOR TABS
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Both tab chips take weight 1, so they split the row evenly. Switching tabs
                    // keeps each mode's selections because that state is held above the
                    // LazyColumn.
                    FilterChip(
                        selected = selectedTab == 0,
                        onClick = { selectedTab = 0 },
                        label = { Text("1. Meu Hábito", fontWeight = FontWeight.SemiBold) },
                        modifier = Modifier.weight(1f),
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = spotifyGreen,
                            selectedLabelColor = spotifyBlack
                        )
                    )
                    FilterChip(
                        selected = selectedTab == 1,
                        onClick = { selectedTab = 1 },
                        label = { Text("2. Prompt Livre", fontWeight = FontWeight.SemiBold) },
                        modifier = Modifier.weight(1f),
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = spotifyGreen,
                            selectedLabelColor = spotifyBlack
                        )
                    )
                }
                
                // The LazyColumn below takes weight 1 of the column, so only the list scrolls
                // while the header and tabs stay fixed.
                Spacer(modifier = Modifier.height(8.dp))

                // SCROLL VIEW CONTAINERS
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    contentPadding = PaddingValues(bottom = 24.dp)
                ) {
                    // Only the current tab's items are emitted, followed by one shared result
                    // item.
                    if (selectedTab == 0) {
                        item {
                            Text(
                                text = "Personalize seu auto-mix adaptado aos seus hábitos atuais! Selecione os parâmetros para o DJ de IA:",
                                style = MaterialTheme.typography.bodyMedium.copy(color = spotifyTextSecondary, lineHeight = 18.sp)
                            )
                        }

                        // Habits Select
                        item {
                            Text("1. QUAL SEU HÁBITO / ATIVIDADE AGORA?", color = spotifyGreen, fontWeight = FontWeight.Bold, fontSize = 11.sp, letterSpacing = 1.sp)
                            Spacer(modifier = Modifier.height(8.dp))
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Chips are built by index over the fixed list. A chip is
                                // highlighted when its string equals selectedHabit, so exactly one
                                // chip is selected while the state holds a list value.
                                items(habitsList.size) { index ->
                                    val hab = habitsList[index]
                                    // hab is captured per chip, so each onClick writes its own
                                    // list entry.
                                    val isSelected = selectedHabit == hab
                                    FilterChip(
                                        selected = isSelected,
                                        onClick = { selectedHabit = hab },
                                        label = { Text(hab, fontSize = 13.sp) },
                                        shape = RoundedCornerShape(8.dp),
                                        colors = FilterChipDefaults.filterChipColors(
                                            selectedContainerColor = spotifyGreen,
                                            selectedLabelColor = spotifyBlack
                                        )
                                    )
                                }
                            }
                        }

                        // Times Select
                        item {
                            Text("2. MOMENTO DO DIA", color = spotifyGreen, fontWeight = FontWeight.Bold, fontSize = 11.sp, letterSpacing = 1.sp)
                            Spacer(modifier = Modifier.height(8.dp))
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Same pattern as the habit row. Only the chip equal to
                                // selectedTimeOfDay is highlighted.
                                items(timesList.size) { index ->
                                    val t = timesList[index]
                                    val isSelected = selectedTimeOfDay == t
                                    FilterChip(
                                        selected = isSelected,
                                        onClick = { selectedTimeOfDay = t },
                                        label = { Text(t, fontSize = 13.sp) },
                                        shape = RoundedCornerShape(8.dp),
                                        colors = FilterChipDefaults.filterChipColors(
                                            selectedContainerColor = spotifyGreen,
                                            selectedLabelColor = spotifyBlack
                                        )
                                    )
                                }
                            }
                        }

                        // Energy Select
                        item {
                            Text("3. INTENSIDADE / ENERGIA", color = spotifyGreen, fontWeight = FontWeight.Bold, fontSize = 11.sp, letterSpacing = 1.sp)
                            Spacer(modifier = Modifier.height(8.dp))
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Same pattern again. The chosen string selects one of the three
                                // energy branches in the scorer.
                                items(energyList.size) { index ->
                                    val nrg = energyList[index]
                                    val isSelected = selectedEnergy == nrg
                                    FilterChip(
                                        selected = isSelected,
                                        onClick = { selectedEnergy = nrg },
                                        label = { Text(nrg, fontSize = 13.sp) },
                                        shape = RoundedCornerShape(8.dp),
                                        colors = FilterChipDefaults.filterChipColors(
                                            selectedContainerColor = spotifyGreen,
                                            selectedLabelColor = spotifyBlack
                                        )
                                    )
                                }
                            }
                        }

                        // Genre Select
                        item {
                            Text("4. ESTILO DE MÚSICA PREFERIDO", color = spotifyGreen, fontWeight = FontWeight.Bold, fontSize = 11.sp, letterSpacing = 1.sp)
                            Spacer(modifier = Modifier.height(8.dp))
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // If the genre list is rebuilt without the current selectedGenre,
                                // no chip is highlighted, but the old value is still passed to the
                                // scorer until another chip is tapped.
                                items(genresList.size) { index ->
                                    val gnr = genresList[index]
                                    val isSelected = selectedGenre == gnr
                                    FilterChip(
                                        selected = isSelected,
                                        onClick = { selectedGenre = gnr },
                                        label = { Text(gnr, fontSize = 13.sp) },
                                        shape = RoundedCornerShape(8.dp),
                                        colors = FilterChipDefaults.filterChipColors(
                                            selectedContainerColor = spotifyGreen,
                                            selectedLabelColor = spotifyBlack
                                        )
                                    )
                                }
                            }
                        }

                        // Button execute
                        item {
                            // The four selections are read when the launched coroutine starts,
                            // before the delay. Chip changes made while the job waits do not
                            // affect it.
                            Button(
                                onClick = {
                                    isLoading = true
                                    generatedPlaylist = null
                                    scope.launch {
                                        // onResult writes generatedPlaylist before
                                        // onLoading(false) re-enables the button. Both state
                                        // writes happen back to back on the same coroutine, so the
                                        // next recomposition sees the result and the enabled
                                        // button together.
                                        generateAiPlaylist(
                                            availableSongs = availableSongs,
                                            habit = selectedHabit,
                                            time = selectedTimeOfDay,
                                            energy = selectedEnergy,
                                            genre = selectedGenre,
                                            onResult = { generatedPlaylist = it },
                                            onLoading = { isLoading = it }
                                        )
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(50.dp),
                                enabled = !isLoading,
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = spotifyGreen,
                                    contentColor = spotifyBlack
                                )
                            ) {
                                // The button's content switches between spinner and label based on
                                // isLoading, while the button itself keeps its fixed 50.dp height.
                                if (isLoading) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(20.dp),
                                        color = spotifyBlack,
                                        strokeWidth = 2.dp
                                    )
                                    Spacer(modifier = Modifier.width(10.dp))
                                    Text("Analisando Hábitos & Gerando...", fontWeight = FontWeight.Bold)
                                } else {
                                    Icon(Icons.Filled.AutoAwesome, contentDescription = null)
                                    Spacer(modifier = Modifier.width(8.dp))
                                    Text("Gerar Mix Inteligente dos Seus Hábitos", fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    } else {
                        // GENERATIVE TEXT PROMPT TAB
                        item {
                            Text(
                                text = "Descreva qualquer sentimento, atividade ou momento e a IA vai filtrar e montar na hora uma playlist perfeita! (Personal DJ standard)",
                                style = MaterialTheme.typography.bodyMedium.copy(color = spotifyTextSecondary, lineHeight = 18.sp)
                            )
                        }

                        item {
                            Text("SUGESTÕES RÁPIDAS", color = spotifyGreen, fontWeight = FontWeight.Bold, fontSize = 11.sp, letterSpacing = 1.sp)
                            Spacer(modifier = Modifier.height(8.dp))
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                items(quickVibes.size) { index ->
                                    val vibe = quickVibes[index]
                                    FilterChip(
                                        selected = promptInput == vibe,
                                        onClick = { promptInput = vibe },
                                        label = { Text(vibe, fontSize = 12.sp) },
                                        shape = RoundedCornerShape(8.dp),
                                        colors = FilterChipDefaults.filterChipColors(
                                            selectedContainerColor = spotifyGreen,
                                            selectedLabelColor = spotifyBlack
                                        )
                                    )
                                }
                            }
                        }

                        item {
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(16.dp),
                                colors = CardDefaults.cardColors(containerColor = spotifyCardGray)
                            ) {
                                Column(modifier = Modifier.padding(16.dp)) {
                                    Text("Descreva sua Playlist", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                                    Spacer(modifier = Modifier.height(8.dp))
                                    // Height is fixed at 100.dp with maxLines 4, so longer text
                                    // scrolls inside the field instead of growing the card.
                                    OutlinedTextField(
                                        value = promptInput,
                                        onValueChange = { promptInput = it },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(100.dp),
                                        placeholder = { Text("Ex: Músicas felizes para um churrasco de sábado", color = spotifyTextSecondary) },
                                        maxLines = 4,
                                        colors = OutlinedTextFieldDefaults.colors(
                                            focusedTextColor = Color.White,
                                            unfocusedTextColor = Color.White,
                                            focusedBorderColor = spotifyGreen,
                                            unfocusedBorderColor = Color.White.copy(alpha = 0.2f)
                                        )
                                    )
                                    Spacer(modifier = Modifier.height(12.dp))
                                    // promptInput is never trimmed. Leading or trailing spaces are
                                    // passed through and become empty tokens that the scorer
                                    // skips.
                                    Button(
                                        onClick = {
                                            if (promptInput.isBlank()) {
                                                // A blank or whitespace-only prompt only shows this
                                                // toast and leaves the click handler, so isLoading
                                                // and any earlier result stay untouched.
                                                Toast.makeText(context, "Por favor, digite uma ideia para a playlist!", Toast.LENGTH_SHORT).show()
                                                return@Button
                                            }
                                            isLoading = true
                                            generatedPlaylist = null
                                            scope.launch {
                                                // The prompt is read when the coroutine starts, so
                                                // typing during the delay does not change this run's
                                                // words, name or description.
                                                generateQuickPlaylist(
                                                    availableSongs = availableSongs,
                                                    prompt = promptInput,
                                                    onResult = { generatedPlaylist = it },
                                                    onLoading = { isLoading = it }
                                                )
                                            }
                                        },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(48.dp),
                                        enabled = !isLoading,
                                        shape = RoundedCornerShape(12.dp),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = spotifyGreen,
                                            contentColor = spotifyBlack
                                        )
                                    ) {
                                        // Same spinner-or-label switch as the habit button, driven
                                        // by the shared isLoading flag.
                                        if (isLoading) {
                                            CircularProgressIndicator(
                                                modifier = Modifier.size(20.dp),
                                                color = spotifyBlack,
                                                strokeWidth = 2.dp
                                            )
                                            Spacer(modifier = Modifier.width(10.dp))
                                            Text("Gerando Playlist com IA...", fontWeight = FontWeight.Bold)
                                        } else {
                                            Icon(Icons.Filled.AutoAwesome, contentDescription = null)
                                            Spacer(modifier = Modifier.width(8.dp))
                                            Text("Gerar Playlist com IA", fontWeight = FontWeight.Bold)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // RESULT SHOWCASE SECTON
                    item {
                        // Renders nothing until a generator calls onResult. The same card serves
                        // both tabs and shows the most recent result from either one.
                        generatedPlaylist?.let { plist ->
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(16.dp),
                                colors = CardDefaults.cardColors(containerColor = spotifyCardGray)
                            ) {
                                Column(modifier = Modifier.padding(16.dp)) {
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                                    ) {
                                        // The cover is loaded asynchronously from the playlist's
                                        // URL and cropped to a 70.dp rounded square.
                                        AsyncImage(
                                            model = plist.coverUrl,
                                            contentDescription = null,
                                            modifier = Modifier
                                                .size(70.dp)
                                                .clip(RoundedCornerShape(10.dp)),
                                            contentScale = ContentScale.Crop
                                        )
                                        
                                        // weight(1f) gives the name column the width left after
                                        // the cover, so long names wrap instead of pushing the row
                                        // wider.
                                        Column(modifier = Modifier.weight(1f)) {
                                            Text(
                                                text = plist.name,
                                                style = MaterialTheme.typography.titleMedium.copy(color = Color.White, fontWeight = FontWeight.Bold)
                                            )
                                            Text("Seleção pronta", color = spotifyGreen, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                                        }
                                    }

                                    Spacer(modifier = Modifier.height(16.dp))
                                    HorizontalDivider(color = Color.White.copy(alpha = 0.1f))
                                    Spacer(modifier = Modifier.height(12.dp))

                                    Text("FAIXAS DA PLAYLIST", color = spotifyTextSecondary, fontWeight = FontWeight.Bold, fontSize = 11.sp)
                                    Spacer(modifier = Modifier.height(8.dp))
                                    // Lists every picked song in playlist order, which is
                                    // descending score order, numbered from 1.
                                    plist.songs.forEachIndexed { index, song ->
                                        Row(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(vertical = 6.dp),
                                            verticalAlignment = Alignment.CenterVertically,
                                            horizontalArrangement = Arrangement.Start
                                        ) {
                                            // The fixed 24.dp width keeps covers and titles
                                            // aligned whether the number has one or two digits.
                                            Text("${index + 1}", color = spotifyTextSecondary, fontSize = 12.sp, modifier = Modifier.width(24.dp))
                                            AsyncImage(
                                                model = song.coverUrl,
                                                contentDescription = null,
                                                modifier = Modifier.size(36.dp).clip(RoundedCornerShape(4.dp)),
                                                contentScale = ContentScale.Crop
                                            )
                                            Spacer(modifier = Modifier.width(10.dp))
                                            Column(modifier = Modifier.weight(1f)) {
                                                Text(song.title, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                                // A song without a genre shows Geral in its place.
                                                Text("${song.artist} • ${song.genre ?: "Geral"}", color = spotifyTextSecondary, fontSize = 11.sp)
                                            }
                                        }
                                    }

                                    Spacer(modifier = Modifier.height(16.dp))
                                    // FINAL COMMANDS
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        // Order matters here. The playlist is added to the
                                        // library, the caller is told through onPlaylistCreated,
                                        // and only then is the dialog dismissed, which drops this
                                        // composable's state.
                                        Button(
                                            onClick = {
                                                playlistViewModel.addPlaylist(plist)
                                                Toast.makeText(context, "Playlist salva na sua biblioteca!", Toast.LENGTH_SHORT).show()
                                                onPlaylistCreated(plist)
                                                onDismiss()
                                            },
                                            modifier = Modifier.weight(1f),
                                            colors = ButtonDefaults.buttonColors(containerColor = spotifyGreen, contentColor = spotifyBlack)
                                        ) {
                                            Icon(Icons.Filled.QueueMusic, contentDescription = null)
                                            Spacer(modifier = Modifier.width(6.dp))
                                            Text("Salvar Playlist", fontSize = 13.sp)
                                        }

                                        // Does the same as saving, plus a
                                        // playerViewModel.playPlaylist call with the song list, 0
                                        // and the playlist itself, made before the toast and the
                                        // dismiss.
                                        Button(
                                            onClick = {
                                                playlistViewModel.addPlaylist(plist)
                                                playerViewModel.playPlaylist(plist.songs, 0, plist)
                                                Toast.makeText(context, "Tocando playlist gerada!", Toast.LENGTH_SHORT).show()
                                                onPlaylistCreated(plist)
                                                onDismiss()
                                            },
                                            modifier = Modifier.weight(1f),
                                            colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = spotifyBlack)
                                        ) {
                                            Icon(Icons.Filled.PlayArrow, contentDescription = null)
                                            Spacer(modifier = Modifier.width(6.dp))
                                            Text("Tocar & Salvar", fontSize = 13.sp)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

// CORE ALGORITHMIC ENGINE 1: Habit, Style & Energy Inferring Generator
private suspend fun generateAiPlaylist(
    availableSongs: List<Song>,
    habit: String,
    time: String,
    energy: String,
    genre: String,
    onResult: (Playlist) -> Unit,
    onLoading: (Boolean) -> Unit
) {
    // Short delay so the loading state is visible
    delay(1200)

    // Fallback catalog when no songs are available
    val validCatalog = availableSongs.ifEmpty {
        listOf(
            Song(id = "st_1", title = "Starboy", artist = "The Weeknd, Daft Punk", audioUrl = "com.example.starboy", durationSeconds = 232, coverUrl = "https://i.scdn.co/image/ab67616d0000b2734718e2b124f79258be7bc452", genre = "Pop / R&B"),
            Song(id = "st_2", title = "Uma Aventura", artist = "Skank", audioUrl = "com.example.uma_aventura", durationSeconds = 189, coverUrl = "https://images.genius.com/61fd9285a87d692ed21da590489d628e.1000x1000x1.jpg", genre = "MPB / Rock"),
            Song(id = "st_3", title = "September", artist = "Earth, Wind & Fire", audioUrl = "com.example.september", durationSeconds = 217, coverUrl = "https://upload.wikimedia.org/wikipedia/en/thumb/f/f8/Earth%2C_Wind_%26_Fire_-_September.jpg/220px-Earth%2C_Wind_%26_Fire_-_September.jpg", genre = "Disco / Soul"),
            Song(id = "st_4", title = "Starboy Spot", artist = "The Weeknd, Daft Punk", audioUrl = "com.example.starboy", durationSeconds = 232, coverUrl = "https://i.scdn.co/image/ab67616d0000b2734718e2b124f79258be7bc452", genre = "Pop / R&B"),
            Song(id = "st_5", title = "September Touch", artist = "Earth, Wind & Fire", audioUrl = "com.example.september", durationSeconds = 217, coverUrl = "https://upload.wikimedia.org/wikipedia/en/thumb/f/f8/Earth%2C_Wind_%26_Fire_-_September.jpg/220px-Earth%2C_Wind_%26_Fire_-_September.jpg", genre = "Disco / Soul")
        )
    }

    // Analyze weights & scores
    val scoredSongs = validCatalog.map { song ->
        var score = 50 // starting baseline

        // 1. Genre preference
        if (genre != "Todos") {
            // This is a case-insensitive substring test. Choosing Pop adds 40 to a song tagged Pop
            // / R&B, while a song with any other genre, or none, loses 10. That is a 50-point
            // swing between matching and non-matching songs.
            if (song.genre?.contains(genre, ignoreCase = true) == true) {
                score += 40
            } else {
                score -= 10
            }
        }

        // 2. Energy weights
        when (energy) {
            "Suave / Intimista" -> {
                // Suave: a duration under 230 adds 25. A title containing Love or Acoustic, or a
                // genre containing Jazz, adds 15 more, so a song can gain up to 40 here.
                if (song.duration < 230) score += 25
                if (song.title.contains("Love", true) || song.title.contains("Acoustic", true) || song.genre?.contains("Jazz", true) == true) {
                    score += 15
                }
            }
            "Moderada / Equilibrada" -> {
                // Moderada: only a duration from 200 to 300 inclusive adds 15. No title or genre
                // is checked.
                if (song.duration in 200..300) score += 15
            }
            "Alta Intensidade" -> {
                // Alta: any one of the three conditions adds a single 20. Meeting several of them
                // still adds only 20.
                if (song.title.contains("Power", true) || song.title.contains("Fire", true) || song.duration < 230) {
                    score += 20
                }
            }
        }

        // 3. Habit matrix lookup
        when (habit) {
            "Treino & Academia" -> {
                // Treino: up to 25 points, 15 for a duration under 240 and 10 for a Pop or
                // Electronic genre.
                if (song.duration < 240) score += 15
                if (song.genre?.contains("Pop", true) == true || song.genre?.contains("Electronic", true) == true) score += 10
            }
            "Trabalho & Foco" -> {
                // Trabalho: favours longer songs, adding 15 for a duration over 230, plus 10 for a
                // Rock or Lofi genre.
                if (song.duration > 230) score += 15
                if (song.genre?.contains("Rock", true) == true || song.genre?.contains("Lofi", true) == true) score += 10
            }
            "Relax & Desacelerar" -> {
                // Relax: a duration over 240 adds 20, and an MPB or R&B genre adds 10, for up to
                // 30.
                if (song.duration > 240) score += 20
                if (song.genre?.contains("MPB", true) == true || song.genre?.contains("R&B", true) == true) score += 10
            }
            "Viagem & Estrada" -> {
                // Viagem looks only at genre: Pop or Synth adds 20.
                if (song.genre?.contains("Pop", true) == true || song.genre?.contains("Synth", true) == true) score += 20
            }
            "Festa & Animação" -> {
                // Festa: a duration under 220 adds 20 and a Rock or Pop genre adds 15. At 35, this
                // is the largest habit bonus.
                if (song.duration < 220) score += 20
                if (song.genre?.contains("Rock", true) == true || song.genre?.contains("Pop", true) == true) score += 15
            }
        }

        // 4. Day/Time routine checks
        when (time) {
            "Manhã (Energia)" -> {
                // Manhã adds 10 for a duration under 220. Tarde has no branch and adds nothing.
                if (song.duration < 220) score += 10
            }
            "Noite (Relax)" -> {
                if (song.duration > 240) score += 10
            }
            "Madrugada (Vibes)" -> {
                // Madrugada: a title containing Soul or a duration over 250 adds 15.
                if (song.title.contains("Soul", true) || song.duration > 250) score += 15
            }
        }

        // Worked example with Pop, Alta Intensidade, Treino & Academia and Manhã, for a Pop / R&B
        // song of duration 200: 50 + 40 genre + 20 energy + 15 and 10 habit + 10 time = 145.
        Pair(song, score)
    }

    // Sort descending by score
    val sorted = scoredSongs.sortedByDescending { it.second }
    // sortedByDescending is stable, so songs with equal scores keep their catalog order. At most
    // six songs are kept, fewer when the catalog is smaller.
    val picked = sorted.take(6).map { it.first }.ifEmpty { validCatalog.take(5) }

    // Name derived from the selected habit
    val plistName = when {
        // Conditions are checked top to bottom against the habit text, and the first match wins.
        // Each habitsList entry contains one of these five words.
        habit.contains("Treino", ignoreCase = true) -> "👟 Performance: Alto Desempenho Pro"
        habit.contains("Foco", ignoreCase = true) -> "🧠 Flow Contínuo: Foco Total"
        habit.contains("Relax", ignoreCase = true) -> "🧘 Meditação: Zen de Saturdays"
        habit.contains("Viagem", ignoreCase = true) -> "🚗 Estrada Sem Fim"
        habit.contains("Festa", ignoreCase = true) -> "🎉 Vibe de Sexta: Animada"
        else -> "${energy.split(" ")[0]} Mix: Seleção Ideal ${habit}"
    }

    // The id embeds the current time in milliseconds. The cover is a fixed image URL, not taken
    // from the songs, and the description interpolates only the chosen time of day.
    val outputPlaylist = Playlist(
        id = "ai_playlist_${System.currentTimeMillis()}",
        name = plistName,
        coverUrl = "https://images.unsplash.com/photo-1493225457124-a3eb161ffa5f?q=80&w=600&auto=format&fit=crop",
        songs = picked,
        description = "Gerado de forma inteligente usando filtros de hábitos, intensidades, gêneros preferidos e momento do dia, $time. Mix inteligente, contagiante e polido."
    )

    // The result is delivered before loading is cleared, so the generate button is re-enabled only
    // after generatedPlaylist already holds the new playlist.
    onResult(outputPlaylist)
    onLoading(false)
}

// CORE ALGORITHMIC ENGINE 2: Keyword based searching engine
private suspend fun generateQuickPlaylist(
    availableSongs: List<Song>,
    prompt: String,
    onResult: (Playlist) -> Unit,
    onLoading: (Boolean) -> Unit
) {
    // isLoading stays true for the whole 1350 ms, because only the final onLoading(false) clears
    // it.
    delay(1350)
    
    // Falls back to built-in songs when the caller passed none, as the habit generator does,
    // though two of the titles differ.
    val validCatalog = availableSongs.ifEmpty {
        listOf(
            Song(id = "st_1", title = "Starboy", artist = "The Weeknd, Daft Punk", audioUrl = "com.example.starboy", durationSeconds = 232, coverUrl = "https://i.scdn.co/image/ab67616d0000b2734718e2b124f79258be7bc452", genre = "Pop / R&B"),
            Song(id = "st_2", title = "Uma Aventura", artist = "Skank", audioUrl = "com.example.uma_aventura", durationSeconds = 189, coverUrl = "https://images.genius.com/61fd9285a87d692ed21da590489d628e.1000x1000x1.jpg", genre = "MPB / Rock"),
            Song(id = "st_3", title = "September", artist = "Earth, Wind & Fire", audioUrl = "com.example.september", durationSeconds = 217, coverUrl = "https://upload.wikimedia.org/wikipedia/en/thumb/f/f8/Earth%2C_Wind_%26_Fire_-_September.jpg/220px-Earth%2C_Wind_%26_Fire_-_September.jpg", genre = "Disco / Soul"),
            Song(id = "st_4", title = "Starboy Action", artist = "The Weeknd, Daft Punk", audioUrl = "com.example.starboy", durationSeconds = 232, coverUrl = "https://i.scdn.co/image/ab67616d0000b2734718e2b124f79258be7bc452", genre = "Pop / R&B"),
            Song(id = "st_5", title = "September Action", artist = "Earth, Wind & Fire", audioUrl = "com.example.september", durationSeconds = 217, coverUrl = "https://upload.wikimedia.org/wikipedia/en/thumb/f/f8/Earth%2C_Wind_%26_Fire_-_September.jpg/220px-Earth%2C_Wind_%26_Fire_-_September.jpg", genre = "Disco / Soul")
        )
    }

    // Lowercases the prompt, then splits on runs of whitespace or on single commas. A comma
    // followed by a space leaves an empty token, so "Festa, praia" gives festa, an empty string
    // and praia. Empty and short tokens are later ignored by the length check.
    val words = prompt.lowercase().split(Regex("\\s+|,"))
    
    // Collects genre hints from four keyword groups. Several groups can fire in one prompt, and
    // their tags accumulate; any overlap is harmless because the tag bonus below is applied at
    // most once per song.
    val targetTags = mutableListOf<String>()
    // A tag group fires only when a whole word equals a list entry. "⚡ Treino Pesado & Motivação"
    // yields "treino", which matches. Accented and unaccented spellings are both listed, and
    // trailing punctuation is kept.
    if (words.any { it in listOf("treino", "exercicio", "exercício", "academia", "corrida", "acao", "ação", "motivacao", "motivação") }) {
        // Tags are matched against genres after the # is removed, so this group rewards genres
        // containing energia or muito alta.
        targetTags.add("# Energia")
        targetTags.add("# Muito Alta")
    }
    if (words.any { it in listOf("foco", "trabalho", "estudo", "calmo", "zen", "acustico", "acústico") }) {
        // Focus and calm words add Flow and Relax as genre hints.
        targetTags.add("# Flow")
        targetTags.add("# Relax")
    }
    if (words.any { it in listOf("noite", "triste", "chuva", "madrugada", "sad") }) {
        // Night, rain and sad words add only one hint, Suave.
        targetTags.add("# Suave")
    }
    if (words.any { it in listOf("festa", "amigos", "animada", "praia", "viagem") }) {
        // Party and travel words add two hints. After cleanup they match genres containing anos 80
        // & 90 or pop / r&b as exact substrings.
        targetTags.add("# Anos 80 & 90")
        targetTags.add("# Pop / R&B")
    }

    // Every song starts at 40 and can only gain points. With no matches at all, every song ties
    // and the first five catalog songs are returned.
    val scored = validCatalog.map { song ->
        var matchScore = 40
        
        // Keyword matches on title, artist and genre
        for (word in words) {
            // Words of one or two characters, such as de, e, & or the empty tokens, are skipped,
            // since such short tokens would match inside many titles and names.
            if (word.length > 2) {
                // Each qualifying word is checked against title, artist and genre separately, for
                // up to 105 points per word. A word found in several fields, or repeated in the
                // prompt, counts each time. Example: rock against genre MPB / Rock adds 35.
                if (song.title.contains(word, ignoreCase = true)) matchScore += 35
                if (song.artist.contains(word, ignoreCase = true)) matchScore += 35
                if (song.genre?.contains(word, ignoreCase = true) == true) matchScore += 35
            }
        }
        
        // Bonus for genres matching the inferred tags
        if (targetTags.any { tag ->
            val cleanTag = tag.replace("#", "").trim().lowercase()
            // A tag is reduced to its text by removing every # and trimming, then tested as a
            // substring of the lowercased genre. A song with no genre never gets this bonus.
            song.genre?.lowercase()?.contains(cleanTag) == true
        }) {
            // Added once per song however many tags match, so the tag bonus is capped at 50.
            matchScore += 50
        }
        
        // Pairs each song with its score; only the song is kept after sorting.
        song to matchScore
    }

    // Keeps at most five songs, one fewer than the habit generator. Ties keep catalog order
    // because the sort is stable.
    val results = scored.sortedByDescending { it.second }.take(5).map { it.first }
    
    // The name checks the raw prompt for substrings, not the split words, in this order, so festa
    // wins over treino when both appear. Example: the MPB quick phrase ends in Chuvosa, which does
    // not contain chuva, so it gets the default name.
    val playlistName = when {
        prompt.contains("festa", ignoreCase = true) -> "🎉 Festa Animada & Hits"
        prompt.contains("treino", ignoreCase = true) -> "⚡ Energia de Ação: Academia"
        prompt.contains("foco", ignoreCase = true) -> "☕ Foco Lo-Fi & Mental"
        prompt.contains("chuva", ignoreCase = true) -> "🌧️ Tarde de Chuva e Acústico"
        else -> "Mix de IA: Inspirado em seu Canto"
    }

    // The description embeds the prompt text unchanged, inside quotes.
    val generated = Playlist(
        id = "local_ai_plist_${System.currentTimeMillis()}",
        name = playlistName,
        coverUrl = "https://images.unsplash.com/photo-1523240795612-9a054b0db644?q=80&w=600&auto=format&fit=crop",
        songs = results,
        description = "Playlist gerada usando o engine semântico de prompt: \"$prompt\"."
    )

    // Same order as the habit generator: the result first, then loading cleared.
    onResult(generated)
    onLoading(false)
}
