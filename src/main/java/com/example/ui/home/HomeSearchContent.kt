package com.example.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.models.Song
import com.example.ui.PlayerViewModel

/** The labels the advanced filters show for the view model's filter values. */
internal val searchFieldLabels = linkedMapOf("TODOS" to "Tudo", "MUSICAS" to "Música/Título", "ARTISTAS" to "Artista", "GENEROS" to "Gênero", "ALBUNS" to "Álbum")
/**
 * Keys are the values HomeSearchContent receives as filterDuration, and linkedMapOf keeps them in
 * insertion order; TODAS counts as no duration filter, so it never reaches the active-filter
 * summary.
 */
internal val durationLabels = linkedMapOf("TODAS" to "Todas", "CURTAS" to "Curtas (< 3 min)", "MEDIAS" to "Médias (3–5 min)", "LONGAS" to "Longas (> 5 min)")
/**
 * Keyed by filterSort values; RELEVANCIA is left out of the summary, so the default sort never
 * counts as an active filter.
 */
internal val sortLabels = linkedMapOf("RELEVANCIA" to "Relevância", "TITULO_AZ" to "Título (A–Z)", "ARTISTA_AZ" to "Artista (A–Z)")

/**
 * The search results under HomeScreen's search bar: matching artists (open their bio), albums
 * (play the album) and songs (play within the results, favourite). With a blank query and no
 * filter the view model passes the whole catalog through, shown as "Todas as músicas".
 */
@Composable
fun HomeSearchContent(
    viewModel: HomeViewModel,
    playerViewModel: PlayerViewModel,
    searchResults: List<Song>,
    searchQuery: String,
    filterField: String,
    filterGenre: String?,
    filterDuration: String,
    filterSort: String,
    onlyOffline: Boolean,
    favoriteSongIds: Set<String>,
    onSongPlay: () -> Unit,
    onArtistClick: (String) -> Unit
) {
    // The artist and album sections are read from their own view-model flows, not derived here
    // from searchResults; collectAsState recomposes this list whenever either flow emits.
    val artists by viewModel.searchArtistsFlow.collectAsState()
    val albums by viewModel.searchAlbumsFlow.collectAsState()
    // Builds one summary label per non-default filter, and listOfNotNull drops defaults and values
    // with no label; e.g. filterField=ARTISTAS, filterGenre=null, onlyOffline=true gives ["Em:
    // Artista", "Somente offline"].
    val activeFilters = listOfNotNull(
        searchFieldLabels[filterField]?.takeIf { filterField != "TODOS" }?.let { "Em: $it" },
        filterGenre,
        durationLabels[filterDuration]?.takeIf { filterDuration != "TODAS" },
        sortLabels[filterSort]?.takeIf { filterSort != "RELEVANCIA" },
        "Somente offline".takeIf { onlyOffline }
    )
    // True only when nothing narrows the list: a blank query (whitespace counts as blank) and no
    // active filter; it picks the empty-state message and the song section title below.
    val browsing = searchQuery.isBlank() && activeFilters.isEmpty()

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0C0B14)),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The summary row comes before the empty-results check, so it still shows on the empty
        // state and the user can clear filters from there.
        if (activeFilters.isNotEmpty()) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Filtros: " + activeFilters.joinToString(" • "), color = Color(0xFFA78BFA), fontSize = 12.sp,
                        modifier = Modifier.weight(1f), maxLines = 2, overflow = TextOverflow.Ellipsis)
                    TextButton(onClick = { viewModel.clearAdvancedFilters() }) { Text("Limpar filtros", fontSize = 12.sp) }
                }
            }
        }
        if (searchResults.isEmpty()) {
            item {
                Column(Modifier.fillMaxWidth().padding(top = 48.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Filled.SearchOff, null, Modifier.size(48.dp), tint = Color(0xFF6B7280))
                    Spacer(Modifier.size(12.dp))
                    // Order matters: browsing is tested first, so a blank query with filters
                    // reaches the second branch and any non-blank query the third; the query is
                    // trimmed only for display.
                    val message = when {
                        browsing -> "Nenhuma música no catálogo ainda."
                        searchQuery.isBlank() -> "Nenhuma música com esses filtros."
                        else -> "Nenhum resultado para \"${searchQuery.trim()}\"."
                    }
                    Text(message, color = Color.White, fontSize = 15.sp, textAlign = TextAlign.Center)
                    // The hint is omitted when browsing, because then no query or filter is
                    // narrowing the results.
                    if (!browsing) Text("Tente outras palavras ou ajuste os filtros.", color = Color(0xFF9CA3AF), fontSize = 13.sp)
                }
            }
            // Ends the list builder early, so no artist, album or song sections are emitted even
            // if the artist or album flows still hold entries.
            return@LazyColumn
        }
        if (artists.isNotEmpty()) {
            item { SectionTitle("Artistas") }
            // Each entry is destructured as name, song count and cover; the prefix keeps an artist
            // key from clashing with an album key, since LazyColumn keys must be unique across the
            // whole list, including between two artists with the same first component.
            items(artists, key = { "artist_" + it.first }) { (name, count, cover) ->
                ResultRow(cover, Icons.Filled.Person, CircleShape, name, "Artista • $count músicas", ArtistBioClickInList(onArtistClick, name))
            }
        }
        if (albums.isNotEmpty()) {
            item { SectionTitle("Álbuns") }
            // Albums use the first song's coverUrl, and an album with no songs falls back to the
            // placeholder icon.
            items(albums, key = { "album_" + it.first }) { (album, artist, albumSongs) ->
                ResultRow(albumSongs.firstOrNull()?.coverUrl, Icons.Filled.Album, RoundedCornerShape(6.dp), album,
                    "$artist • ${albumSongs.size} músicas", PlayAlbumAction(playerViewModel, albumSongs, onSongPlay))
            }
        }
        // The count is the size of searchResults only, not of the artist or album sections.
        item { SectionTitle(if (browsing) "Todas as músicas (${searchResults.size})" else "Músicas (${searchResults.size})") }
        // Song items have no key, so Compose tracks them by position; each play action gets the
        // full searchResults list along with the tapped song.
        items(searchResults) { song ->
            val favorite = song.id in favoriteSongIds
            // The subtitle joins artist and album with a bullet and skips whichever is null.
            ResultRow(song.coverUrl, Icons.Filled.Album, RoundedCornerShape(6.dp), song.title,
                listOfNotNull(song.artist, song.album).joinToString(" • "), AllSongsPlaySong(song, searchResults, playerViewModel, onSongPlay)) {
                IconButton(onClick = AllSongsToggleFavorite(playerViewModel, song)) {
                    Icon(
                        if (favorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        if (favorite) "Remover dos favoritos" else "Favoritar",
                        tint = if (favorite) Color(0xFFEF4444) else Color(0xFF9CA3AF)
                    )
                }
            }
        }
    }
}

/**
 * Section header shared by the artist, album and song groups; its top padding adds to the list's 6
 * dp item spacing.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(text, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 10.dp, bottom = 4.dp))
}

/**
 * One result line: a 48 dp thumbnail, a one-line title and subtitle, and an optional trailing
 * slot, which in this file only the song rows fill with the favourite button.
 */
@Composable
private fun ResultRow(
    cover: String?,
    placeholder: ImageVector,
    shape: androidx.compose.ui.graphics.Shape,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    trailing: @Composable () -> Unit = {}
) {
    // clickable comes before padding, so the touch area includes the vertical padding; the
    // trailing IconButton handles its own clicks.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // clip shapes both the background and the image, which is how the same row draws round
        // artist avatars and rounded-square covers.
        Box(Modifier.size(48.dp).clip(shape).background(Color(0xFF2D2A3E)), contentAlignment = Alignment.Center) {
            Icon(placeholder, null, Modifier.size(24.dp), tint = Color(0xFFA78BFA))
            // The placeholder icon is always drawn and the image is layered over it, so the icon
            // stays visible while the image loads or if it draws nothing; null or blank URLs skip
            // the image entirely.
            if (!cover.isNullOrBlank()) AsyncImage(cover, title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        // weight(1f) gives the text column the remaining width, so long titles ellipsize instead
        // of pushing the trailing button off the row.
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, color = Color(0xFF9CA3AF), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // Placed after the weighted column, so the trailing content keeps its natural size at the
        // row's end.
        trailing()
    }
}
