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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.models.Playlist
import com.example.models.RadioStation
import com.example.models.Song
import com.example.ui.PlayerViewModel
import com.example.ui.playlist.AiPlaylistDialog
import com.example.ui.playlist.PlaylistViewModel

private val CardColor = Color(0xFF1A1828)
private val MutedText = Color(0xFF9CA3AF)

/**
 * The home feed (HomeScreen when not searching and no playlist is open): greeting and entries, the
 * first-sync progress, loading and error states, genre chips and the catalog's sections. Opening a
 * playlist sets it as the player's current playlist, which HomeScreen shows as its detail screen.
 */
@Composable
fun HomeFeedContent(
    viewModel: HomeViewModel,
    playerViewModel: PlayerViewModel,
    allSongs: List<Song>,
    featuredSongs: List<Song>,
    playlists: List<Playlist>,
    catalogPlaylists: List<Playlist>,
    catalogArtists: List<Pair<String, List<Song>>>,
    catalogPodcasts: List<Song>,
    catalogRadios: List<RadioStation>,
    genres: List<String>,
    selectedGenre: String?,
    isLoading: Boolean,
    errorMessage: String?,
    favoriteSongIds: Set<String>,
    recentlyPlayed: List<Song>,
    userName: String,
    greeting: String,
    unreadCount: Int,
    onSongPlay: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenAlarm: () -> Unit,
    onOpenStats: () -> Unit,
    onOpenFilters: () -> Unit,
    onArtistClick: (String) -> Unit,
    onOpenReferral: () -> Unit
) {
    val isInitialSyncing by viewModel.isInitialSyncing.collectAsState()
    val syncProgress by viewModel.syncProgress.collectAsState()
    val syncStatus by viewModel.syncStatus.collectAsState()
    val downloadedIds by viewModel.downloadedSongIds.collectAsState()
    val playlistViewModel: PlaylistViewModel = viewModel()
    val userPlaylists by playlistViewModel.playlists.collectAsState()
    var showAiDialog by remember { mutableStateOf(false) }

    if (showAiDialog) {
        AiPlaylistDialog(
            availableSongs = allSongs,
            playlistViewModel = playlistViewModel,
            playerViewModel = playerViewModel,
            onDismiss = { showAiDialog = false }
        )
    }

    val allSorted = remember(allSongs) { allSongs.sortedWith(SongTitleComparator()) }
    val favorites = remember(allSongs, favoriteSongIds) { allSongs.filter { it.id in favoriteSongIds }.sortedWith(SongArtistComparator()) }
    val offline = remember(allSongs, downloadedIds) { allSongs.filter { it.id in downloadedIds }.sortedWith(SongTitleComparator()) }
    val newReleases = remember(allSongs) { allSongs.sortedByDescending { it.releaseDate ?: "" }.take(10) }
    val albums = remember(allSongs) {
        allSongs.filter { !it.album.isNullOrBlank() }.groupBy { it.album!! }.entries.sortedWith(ListSizeDescendingComparator()).take(10)
    }
    // The user's playlists with songs (AI playlists land here) come before the catalog's.
    val shownPlaylists = userPlaylists.filter { it.songs.isNotEmpty() } + playlists
    val mixes = catalogPlaylists.filter { mix -> playlists.none { it.id == mix.id } }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0C0B14)).testTag("home_feed"),
        contentPadding = PaddingValues(bottom = 96.dp)
    ) {
        item {
            Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(greeting, color = MutedText, fontSize = 14.sp)
                    Text(userName, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                IconButton(onClick = onOpenNotifications) {
                    BadgedBox(badge = { if (unreadCount > 0) Badge(containerColor = Color(0xFFEF4444)) { Text("$unreadCount") } }) {
                        Icon(Icons.Filled.Notifications, "Notificações", tint = Color.White)
                    }
                }
                IconButton(onClick = onOpenProfile) { Icon(Icons.Filled.Person, "Perfil", tint = Color.White) }
            }
        }
        item {
            Surface(
                onClick = { viewModel.setSearching(true) },
                shape = RoundedCornerShape(24.dp),
                color = CardColor,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            ) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Search, null, tint = MutedText)
                    Spacer(Modifier.width(10.dp))
                    Text("Pesquisar músicas, artistas, álbuns...", color = MutedText, fontSize = 14.sp)
                }
            }
        }
        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                FeedEntry(Icons.Filled.Alarm, "Despertador", onOpenAlarm)
                FeedEntry(Icons.Filled.BarChart, "Estatísticas", onOpenStats)
                FeedEntry(Icons.Filled.Tune, "Filtros", onOpenFilters)
                FeedEntry(Icons.Filled.CardGiftcard, "Indicar amigos", onOpenReferral)
            }
        }
        if (isInitialSyncing) {
            item {
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    Text(syncStatus, color = Color.White, fontSize = 13.sp)
                    Spacer(Modifier.height(8.dp))
                    LinearProgressIndicator(progress = { syncProgress }, modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.primary)
                    Text("${(syncProgress * 100).toInt()}%", color = MutedText, fontSize = 12.sp)
                }
            }
        } else if (isLoading && allSongs.isEmpty()) {
            item {
                Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                }
            }
        }
        if (errorMessage != null) {
            item {
                Card(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF3F1D24))
                ) {
                    Column(Modifier.padding(16.dp)) {
                        Text(errorMessage, color = Color.White, fontSize = 14.sp)
                        Spacer(Modifier.height(8.dp))
                        Button(
                            onClick = { viewModel.retryInitialSync() },
                            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                        ) { Text("Tentar novamente") }
                    }
                }
            }
        }
        if (genres.isNotEmpty()) {
            item {
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(genres) { cat ->
                        val isSelected = if (selectedGenre == null) cat.equals("Tudo", ignoreCase = true) else cat.equals(selectedGenre, ignoreCase = true)
                        Surface(
                            onClick = GenreChipClick(cat, viewModel),
                            shape = CircleShape,
                            color = if (isSelected) MaterialTheme.colorScheme.primary else CardColor,
                            content = GenreChipContent(isSelected, cat)
                        )
                    }
                }
            }
        }
        if (featuredSongs.isNotEmpty()) {
            item {
                SongSection(selectedGenre ?: "Em destaque", "featured") {
                    featuredSongs.take(10).forEach { song ->
                        SongRow(
                            song, song.id in favoriteSongIds, playerViewModel, onArtistClick,
                            onPlay = GenrePlaySong(selectedGenre, song, featuredSongs, playerViewModel, onSongPlay),
                            onPlaySingle = GenrePlaySingle(playerViewModel, song, onSongPlay),
                            onToggleFavorite = GenreToggleFavorite(playerViewModel, song)
                        )
                    }
                }
            }
        }
        if (recentlyPlayed.isNotEmpty()) {
            item {
                SongSection("Tocadas recentemente", "recent") {
                    recentlyPlayed.take(5).forEach { song ->
                        SongRow(
                            song, song.id in favoriteSongIds, playerViewModel, onArtistClick,
                            onPlay = RecentPlaySong(song, recentlyPlayed, playerViewModel, onSongPlay),
                            onPlaySingle = RecentPlaySingle(playerViewModel, song, onSongPlay),
                            onToggleFavorite = RecentToggleFavorite(playerViewModel, song)
                        )
                    }
                }
            }
        }
        if (favorites.isNotEmpty()) {
            item {
                SongSection("Suas favoritas", "favorites") {
                    favorites.forEach { song ->
                        SongRow(
                            song, true, playerViewModel, onArtistClick,
                            onPlay = FavoritesPlaySong(song, favorites, playerViewModel, onSongPlay),
                            onPlaySingle = FavoritesPlaySingle(playerViewModel, song, onSongPlay),
                            onToggleFavorite = FavoritesToggleFavorite(playerViewModel, song)
                        )
                    }
                }
            }
        }
        if (offline.isNotEmpty()) {
            item {
                SongSection("Disponíveis offline", "offline") {
                    offline.forEach { song ->
                        SongRow(
                            song, song.id in favoriteSongIds, playerViewModel, onArtistClick,
                            onPlay = OfflinePlaySong(song, offline, playerViewModel, onSongPlay),
                            onPlaySingle = OfflinePlaySingle(playerViewModel, song, onSongPlay),
                            onToggleFavorite = OfflineToggleFavorite(playerViewModel, song)
                        )
                    }
                }
            }
        }
        item {
            Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                SectionTitle("Playlists", Modifier.weight(1f))
                TextButton(onClick = { showAiDialog = true }) {
                    Icon(Icons.Filled.AutoAwesome, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("Criar com IA", color = MaterialTheme.colorScheme.primary)
                }
            }
        }
        items(shownPlaylists, key = { "pl_" + it.id }) { pl ->
            Card(
                onClick = { playerViewModel.setCurrentPlayingPlaylist(pl) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                colors = CardDefaults.cardColors(containerColor = CardColor),
                content = PlaylistRowContent(pl, playerViewModel, onSongPlay)
            )
        }
        if (mixes.isNotEmpty()) {
            item {
                Carousel("Mixes do catálogo", mixes) { mix ->
                    CoverCard(mix.name, "${mix.songs.size} músicas", mix.coverUrl, onClick = { playerViewModel.setCurrentPlayingPlaylist(mix) }) {
                        IconButton(onClick = PlaylistPlayNested(playerViewModel, mix, onSongPlay)) {
                            Icon(Icons.Filled.PlayArrow, "Tocar ${mix.name}", tint = Color.White)
                        }
                    }
                }
            }
        }
        if (catalogArtists.isNotEmpty()) {
            item {
                Carousel("Artistas", catalogArtists.take(15)) { (name, artistSongs) ->
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(Modifier.clickable(onClick = ArtistBioClick(onArtistClick, name))) {
                            ArtistCover(name, artistSongs.firstOrNull { !it.coverUrl.isNullOrBlank() }?.coverUrl)
                        }
                        IconButton(onClick = PlayArtistSongs(playerViewModel, artistSongs, onSongPlay)) {
                            Icon(Icons.Filled.PlayArrow, "Tocar $name", tint = MaterialTheme.colorScheme.primary)
                        }
                    }
                }
            }
        }
        if (catalogRadios.isNotEmpty()) {
            item {
                Carousel("Rádios", catalogRadios) { station -> RadioCard(station) { playerViewModel.playRadioStation(station, allSongs); onSongPlay() } }
            }
        }
        if (catalogPodcasts.isNotEmpty()) {
            item {
                SongSection("Podcasts", "podcasts") {
                    catalogPodcasts.take(6).forEachIndexed { index, podSong ->
                        val info = PodcastInfo(
                            title = podSong.title,
                            desc = podSong.album ?: podSong.artist,
                            duration = "%d:%02d".format(podSong.duration / 60, podSong.duration % 60),
                            cover = podSong.getEffectiveCoverUrl(false) ?: ""
                        )
                        // The first episode is the highlighted one; the others are listed under it.
                        PodcastRow(info, highlighted = index == 0,
                            onClick = if (index == 0) PlayPodcastEpisode(playerViewModel, podSong, onSongPlay)
                            else PlayPodcastEpisodeInList(playerViewModel, podSong, onSongPlay))
                    }
                }
            }
        }
        if (allSongs.isNotEmpty()) {
            item {
                Carousel("Lançamentos", newReleases) { song ->
                    CoverCard(song.title, song.artist, song.coverUrl, onClick = NewReleasesPlaySong(song, newReleases, playerViewModel, onSongPlay))
                }
            }
        }
        if (albums.isNotEmpty()) {
            item {
                Carousel("Álbuns", albums) { (album, albSongs) ->
                    CoverCard(album, albSongs.first().artist, albSongs.firstOrNull { !it.coverUrl.isNullOrBlank() }?.coverUrl,
                        onClick = PlayAlbumAction(playerViewModel, albSongs, onSongPlay))
                }
            }
        }
        if (allSorted.isNotEmpty()) {
            item { SectionTitle("Todas as músicas (${allSorted.size})", Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp)) }
            items(allSorted, key = { "all_" + it.id }) { song ->
                SongRow(
                    song, song.id in favoriteSongIds, playerViewModel, onArtistClick,
                    onPlay = AllSongsPlaySong(song, allSorted, playerViewModel, onSongPlay),
                    onPlaySingle = AllSongsPlaySingle(playerViewModel, song, onSongPlay),
                    onToggleFavorite = AllSongsToggleFavorite(playerViewModel, song)
                )
            }
        }
    }
}

@Composable
private fun FeedEntry(icon: ImageVector, label: String, onClick: () -> Unit) {
    Column(
        Modifier.clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
        Text(label, color = Color.White, fontSize = 11.sp)
    }
}

@Composable
private fun SectionTitle(title: String, modifier: Modifier = Modifier) {
    Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = modifier)
}

@Composable
private fun SongSection(title: String, tag: String, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(top = 16.dp).testTag(tag)) {
        SectionTitle(title, Modifier.padding(start = 16.dp, bottom = 4.dp))
        content()
    }
}

@Composable
private fun <T> Carousel(title: String, entries: List<T>, card: @Composable (T) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(top = 16.dp)) {
        SectionTitle(title, Modifier.padding(start = 16.dp, bottom = 8.dp))
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(entries) { card(it) }
        }
    }
}

@Composable
private fun CoverCard(title: String, subtitle: String, cover: String?, onClick: () -> Unit, action: @Composable () -> Unit = {}) {
    Column(Modifier.width(140.dp).clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick)) {
        Box(contentAlignment = Alignment.BottomEnd) {
            AppAsyncImage(cover ?: Song.generateSvgFallbackCover(title, subtitle, title), title, Modifier.size(140.dp).clip(RoundedCornerShape(12.dp)))
            action()
        }
        Text(title, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(subtitle, color = MutedText, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
private fun RadioCard(station: RadioStation, onClick: () -> Unit) {
    Column(
        Modifier.width(150.dp).clip(RoundedCornerShape(16.dp))
            .background(Brush.linearGradient(listOf(Color(station.colorStartHex), Color(station.colorEndHex))))
            .clickable(onClick = onClick).padding(14.dp)
    ) {
        Text(station.iconEmoji, fontSize = 28.sp)
        Text(station.name, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(if (station.songCount > 0) "${station.songCount} músicas" else station.location ?: "Ao vivo", color = Color.White.copy(alpha = 0.8f), fontSize = 11.sp)
    }
}

@Composable
private fun PodcastRow(info: PodcastInfo, highlighted: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val size = if (highlighted) 96.dp else 56.dp
        AppAsyncImage(info.cover.ifBlank { null }, info.title, Modifier.size(size).clip(RoundedCornerShape(10.dp)))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(info.title, color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = if (highlighted) 16.sp else 14.sp, maxLines = 2)
            Text(info.desc, color = MutedText, fontSize = 12.sp, maxLines = if (highlighted) 3 else 1, overflow = TextOverflow.Ellipsis)
            Text(info.duration, color = MutedText, fontSize = 11.sp)
        }
        Icon(Icons.Filled.PlayArrow, "Ouvir ${info.title}", tint = MaterialTheme.colorScheme.primary)
    }
}

/**
 * One song: a tap plays it in its section's list; the heart toggles the favourite; the menu plays
 * it alone, queues it next or last, or opens the artist (the last two where the caller gives them).
 */
@Composable
internal fun SongRow(
    song: Song,
    isFavorite: Boolean,
    playerViewModel: PlayerViewModel,
    onArtistClick: ((String) -> Unit)?,
    onPlay: () -> Unit,
    onPlaySingle: (() -> Unit)?,
    onToggleFavorite: () -> Unit
) {
    var menuOpen by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onPlay).padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppAsyncImage(song.getEffectiveCoverUrl(false), song.title, Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(song.title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(song.artist, color = MutedText, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        IconButton(onClick = onToggleFavorite) {
            if (isFavorite) Icon(Icons.Filled.Favorite, "Remover dos favoritos", tint = MaterialTheme.colorScheme.primary)
            else Icon(Icons.Filled.FavoriteBorder, "Favoritar", tint = MutedText)
        }
        Box {
            IconButton(onClick = { menuOpen = true }) { Icon(Icons.Filled.MoreVert, "Mais opções", tint = MutedText) }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                if (onPlaySingle != null) DropdownMenuItem(text = { Text("Tocar só esta") }, onClick = { menuOpen = false; onPlaySingle() })
                DropdownMenuItem(text = { Text("Tocar a seguir") }, onClick = { menuOpen = false; playerViewModel.addToQueueNext(song) })
                DropdownMenuItem(text = { Text("Adicionar à fila") }, onClick = { menuOpen = false; playerViewModel.addToQueueEnd(song) })
                if (onArtistClick != null) DropdownMenuItem(text = { Text("Ver artista") }, onClick = { menuOpen = false; ArtistBioClickInList(onArtistClick, song.artist)() })
            }
        }
    }
}
