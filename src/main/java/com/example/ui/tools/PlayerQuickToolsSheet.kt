/*
 * Shows the player's tools as a modal bottom sheet with a header and a two-column grid of cards,
 * and reports which tool the user picked. PlayerQuickToolsSheet builds a fixed list of twelve tool
 * entries on each composition, adjusting only the lyrics entry from the current song. It hands
 * each entry to QuickToolCard. A card tap first calls onDismiss and then passes the entry's id
 * string to onToolSelected. The close button and the sheet's own dismiss gesture only call
 * onDismiss.
 */
package com.example.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCut
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.DirectionsRun
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.models.Song

/**
 * Painel de ferramentas rápidas do player, em grade de 2 colunas.
 */
@Composable
fun PlayerQuickToolsSheet(
    song: Song?,
    onToolSelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // The safe call plus == true collapses every missing case to false. A null song or a song
    // without lyrics gives false, so the lyrics card shows "Letra não cadastrada" and no badge.
    val hasLyrics = song?.hasLyrics == true

    // Declaration order is grid order, filled row by row: LYRICS and RADIO_GENRE form the first
    // row, and the twelve entries make six rows. Each id is the exact string passed to
    // onToolSelected, so callers match on these literals. The list is not remembered and is
    // rebuilt on every recomposition.
    val tools: List<QuickToolItem> = listOf(
        // Ver Letra — subtítulo e selo dependem de a faixa ter letra cadastrada
        QuickToolItem(
            id = "LYRICS",
            title = "Ver Letra da Música",
            subtitle = if (hasLyrics) "Acompanhar letra completa" else "Letra não cadastrada",
            icon = Icons.Default.Description,
            accentColor = Color(0xFF10B981),
            badge = if (hasLyrics) "Oficial" else null
        ),
        // Rádio do Gênero
        QuickToolItem(
            id = "RADIO_GENRE",
            title = "Rádio do Gênero",
            subtitle = "Tocar faixas similares 24h",
            icon = Icons.Default.Radio,
            accentColor = Color(0xFF3B82F6),
            badge = "Ao Vivo"
        ),
        // Perfil do Artista (IA)
        QuickToolItem(
            id = "ARTIST_BIO",
            title = "Perfil do Artista & IA",
            subtitle = "Biografia, hits & trajetória",
            icon = Icons.Default.AutoAwesome,
            accentColor = Color(0xFFA855F7),
            badge = "IA"
        ),
        // Criar Toque / Clip
        QuickToolItem(
            id = "RINGTONE",
            title = "Criar Toque / Clip",
            subtitle = "Recortar e salvar trecho",
            icon = Icons.Default.ContentCut,
            accentColor = Color(0xFFEC4899),
            badge = "1-Toque"
        ),
        // Marcadores de Trechos
        QuickToolItem(
            id = "BOOKMARKS",
            title = "Marcadores de Trechos",
            subtitle = "Salvar pontos & Loop A-B",
            icon = Icons.Default.BookmarkBorder,
            accentColor = Color(0xFF3B82F6),
            badge = "Novo"
        ),
        // Modo Treino & BPM
        QuickToolItem(
            id = "WORKOUT_BPM",
            title = "Modo Treino & BPM",
            subtitle = "Ritmo dos seus passos",
            icon = Icons.Default.DirectionsRun,
            accentColor = Color(0xFFF97316),
            badge = "Auto"
        ),
        // Volume Inteligente
        QuickToolItem(
            id = "ADAPTIVE_VOLUME",
            title = "Volume Inteligente",
            subtitle = "Adaptação ao barulho",
            icon = Icons.Default.VolumeUp,
            accentColor = Color(0xFF06B6D4)
        ),
        // Gestos Sem Olhar
        QuickToolItem(
            id = "GESTURES",
            title = "Gestos Sem Olhar",
            subtitle = "Passe a mão / sacuda",
            icon = Icons.Default.TouchApp,
            accentColor = Color(0xFF60A5FA)
        ),
        // Equalizador de Áudio
        QuickToolItem(
            id = "EQUALIZER",
            title = "Equalizador de Áudio",
            subtitle = "Graves & Presets 3D",
            icon = Icons.Default.GraphicEq,
            accentColor = Color(0xFF10B981)
        ),
        // Modo Carro
        QuickToolItem(
            id = "CAR_MODE",
            title = "Modo Carro",
            subtitle = "Botões gigantes na direção",
            icon = Icons.Default.DirectionsCar,
            accentColor = Color(0xFF38BDF8)
        ),
        // Timer de Sono
        QuickToolItem(
            id = "SLEEP_TIMER",
            title = "Timer de Sono",
            subtitle = "Desligar automaticamente",
            icon = Icons.Default.Timer,
            accentColor = Color(0xFFEAB308)
        ),
        // Mini Player (PiP)
        QuickToolItem(
            id = "PIP_MODE",
            title = "Mini Player (PiP)",
            subtitle = "Janela flutuante",
            icon = Icons.Default.PictureInPictureAlt,
            accentColor = Color(0xFF64748B)
        )
    )

    // skipPartiallyExpanded = true opens the sheet straight to its full height with no half-open
    // stop. onDismissRequest fires when the user swipes the sheet down or taps outside it.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Color(0xFF12101D)
    ) {
        // The 20dp side padding applies to both the header and the grid. The 28dp bottom padding
        // keeps the last card row off the sheet's bottom edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp)
        ) {
            // Cabeçalho do painel
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Stacks the fixed title above a one-line context line. SpaceBetween in the parent
                // Row pins this column left and the close button right.
                Column {
                    Text(
                        text = "Central de Ferramentas",
                        style = MaterialTheme.typography.titleLarge.copy(
                            color = Color.White,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    // Shows the current song's title, or the generic caption when song is null.
                    // maxLines = 1 cuts long titles off at one line.
                    Text(
                        text = song?.title ?: "Recursos inteligentes do player",
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = Color.White.copy(alpha = 0.60f),
                            fontSize = 12.sp
                        )
                    )
                }
                // Botão de fechar
                Surface(
                    shape = CircleShape,
                    color = Color.White.copy(alpha = 0.08f),
                    modifier = Modifier.size(36.dp)
                ) {
                    // Calls the same onDismiss as the swipe gesture but never calls
                    // onToolSelected, so closing here selects nothing.
                    IconButton(onClick = onDismiss) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Fechar painel",
                            tint = Color.White,
                            modifier = Modifier.size(18.dp)
                        )
                    }
                }
            }

            // GridCells.Fixed(2) always gives two columns. Each cell gets half the width left
            // after the 10dp horizontal gap, which is also used between rows.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Items are created by count and looked up by index with no key. The grid
                // identifies cards by position, so reordering tools changes which position each
                // card occupies.
                items(tools.size) { index ->
                    val tool = tools[index]
                    // Inside onClick, onDismiss runs before onToolSelected. The caller's close
                    // handler has already been called by the time it receives the tool id.
                    QuickToolCard(
                        tool = tool,
                        onClick = {
                            onDismiss()
                            onToolSelected(tool.id)
                        }
                    )
                }
            }
        }
    }
}

/**
 * Draws one tool as a rounded, fully clickable card. A top row holds the tinted icon and an
 * optional badge, and the title and subtitle sit below it.
 */
@Composable
private fun QuickToolCard(
    tool: QuickToolItem,
    onClick: () -> Unit
) {
    // clip comes before clickable so the press ripple stays inside the 16dp rounded corners. The
    // same shape is also passed to Surface so its fill and 1dp border follow those corners.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .clickable { onClick() },
        shape = RoundedCornerShape(16.dp),
        color = Color.White.copy(alpha = 0.05f),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.08f))
    ) {
        // The 14dp inner padding sets the gap between the card edge and its content. The border
        // itself is drawn by the Surface outside this padding.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp)
        ) {
            // SpaceBetween pushes the badge to the right edge. When a tool has no badge, the icon
            // circle is the only child and stays at the start.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Ícone da ferramenta
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(CircleShape)
                        .background(tool.accentColor.copy(alpha = 0.20f)),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon is tinted with the full accent color on a 20%-alpha circle of the
                    // same color, so each tool keeps one hue. A null contentDescription leaves the
                    // icon out of accessibility announcements, and the title text carries the
                    // label.
                    Icon(
                        imageVector = tool.icon,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = tool.accentColor
                    )
                }
                // Etiqueta de destaque (badge)
                if (tool.badge != null) {
                    // Shown only when badge is non-null. In the list above that applies to the
                    // first six entries, and the lyrics entry gets one only when hasLyrics is
                    // true.
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = tool.accentColor.copy(alpha = 0.25f)
                    ) {
                        Text(
                            text = tool.badge,
                            color = tool.accentColor,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                        )
                    }
                }
            }

            // Fixed 10dp gap between the icon row and the text. It stays the same whether or not a
            // badge is present.
            Spacer(Modifier.height(10.dp))
            // maxLines = 1 with the default overflow clips long titles instead of wrapping. This
            // keeps card heights equal across a grid row.
            Text(
                text = tool.title,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            )
            // The subtitle is also limited to one line. For the lyrics entry this text changes
            // with hasLyrics, and the card's height stays the same either way.
            Text(
                text = tool.subtitle,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall.copy(
                    color = Color.White.copy(alpha = 0.55f),
                    fontSize = 11.sp
                )
            )
        }
    }
}
