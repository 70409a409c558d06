/*
 * Shows a near full-screen Compose dialog for one artist, with photo, name, genre, bio and a
 * playable song list. On entry, and on each retry, the dialog runs loadArtistBio on the IO
 * dispatcher and stores the result in content; null there means loading. loadArtistBio writes the
 * server's artist name into the shared resolvedArtistName state. A changed name re-runs the local
 * song filter. The top-level icon and label lambdas fill the buttons' content slots.
 */
package com.example.ui.artist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.example.api.ApiClient
import com.example.models.Song
import com.example.ui.PlayerViewModel
import com.example.utils.SongParser
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// -----------------------------------------------------------
// BIOGRAFIA DO ARTISTA
// -----------------------------------------------------------


val closeIconLambda: (@Composable () -> Unit) = @androidx.compose.runtime.Composable {
    // Content slot for the close IconButton. As a top-level val it is created once and reused by
    // every composition.
    Icon(Icons.Filled.Close, contentDescription = "Fechar", modifier = Modifier.size(16.dp), tint = Color.White)
}

/**
 * The RowScope receiver matches Button's content parameter, so the Spacer and Text lay out
 * horizontally inside the button.
 */
val playDiscographyLambda: (@Composable RowScope.() -> Unit) = {
    Icon(Icons.Filled.PlayArrow, contentDescription = "Tocar", modifier = Modifier.size(18.dp), tint = Color.White)
    Spacer(Modifier.width(6.dp))
    Text("Tocar Discografia", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
}

/**
 * Label for the outlined share button; the same RowScope shape as the play-discography slot.
 */
val shareButtonLambda: (@Composable RowScope.() -> Unit) = {
    Icon(Icons.Filled.Share, contentDescription = "Compartilhar", modifier = Modifier.size(15.dp), tint = Color.White)
    Spacer(Modifier.width(6.dp))
    Text("Compartilhar", color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * The copy icon is drawn at 60% alpha so it stays quieter than the heading beside it.
 */
val copyIconLambda: (@Composable () -> Unit) = @androidx.compose.runtime.Composable {
    Icon(Icons.Filled.ContentCopy, contentDescription = "Copiar", modifier = Modifier.size(14.dp), tint = Color.White.copy(alpha = 0.6f))
}

/**
 * No icon tint and a Color.Unspecified text colour make both parts take the OutlinedButton's
 * content colour.
 */
val retryButtonLambda: (@Composable RowScope.() -> Unit) = {
    Icon(Icons.Filled.Refresh, null, Modifier.size(15.dp))
    Spacer(Modifier.width(6.dp))
    Text("Tentar novamente", color = Color.Unspecified, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

/**
 * Per-row play icon in the accent purple used by the discography button and spinner.
 */
val playIconLambda: (@Composable () -> Unit) = @androidx.compose.runtime.Composable {
    Icon(Icons.Filled.PlayArrow, "Tocar", Modifier.size(20.dp), Color(0xFFA855F7))
}

/** What the bio dialog loads for one artist; [failed] when neither bio endpoint answered. */
private class ArtistBioContent(
    val bio: String?,
    val photoUrl: String?,
    val genre: String?,
    val songs: List<Song>,
    val failed: Boolean
)

/**
 * Tries the keys in order and returns the first value whose string form is not blank. A null map
 * or no match gives null; for example {"nome": "", "name": 42} with ("nome", "name") gives "42".
 */
private fun Map<String, Any>?.text(vararg keys: String): String? =
    keys.firstNotNullOfOrNull { this?.get(it)?.toString()?.takeIf { v -> v.isNotBlank() } }

/**
 * Bio, photo and songs from the bio endpoints; when they list no songs, the artist's songs from
 * the catalog (renewing the token once on a 401).
 */
private suspend fun loadArtistBio(
    context: Context,
    isNumericId: Boolean,
    artistName: String,
    artistIdParam: String?,
    resolvedArtistName: MutableState<String>
): ArtistBioContent = withContext(Dispatchers.IO) {
    // A null or unsuccessful response leaves body null. That marks the result failed below, but
    // the catalog fallback still runs.
    val resp = fetchArtistBio(isNumericId, artistName, artistIdParam, resolvedArtistName)
    val body = resp?.takeIf { it.isSuccessful }?.body()
    val obj = body?.artist_obj
    (body?.artista ?: body?.artista_catalogo ?: obj.text("nome", "name"))?.takeIf { it.isNotBlank() }?.let { resolvedArtistName.value = it }
    // The `?:` chain only skips nulls, so the first list field present is used even when it is
    // empty. Each entry is normalized before parsing.
    val serverSongs = (body?.musicas ?: body?.songs ?: body?.tracks).orEmpty()
        .map { SongParser.parseSongData(ApiClient.normalizeJsonMap(it)) }

    // The catalog is queried only when the bio endpoints returned no songs.
    val songs = serverSongs.ifEmpty {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // A missing stored user code is sent as an empty string.
        val code = prefs.getString("user_codigo", null) ?: ""
        val token = ApiClient.getResolvedToken().orEmpty()
        // Prefers the name just resolved from the server and otherwise uses the raw argument,
        // which may still be the numeric id.
        val name = resolvedArtistName.value.ifBlank { artistName }
        // The Bearer header is built only from a non-blank token; otherwise null is passed for it.
        var catalogResp = catalogRequest(token.takeIf { it.isNotBlank() }?.let { "Bearer $it" }, token, code, artistIdParam, isNumericId, name)
        // The token is renewed at most once. If the renewal fails or the retry also returns 401,
        // that response is kept and parsing below yields no songs.
        if (catalogResp?.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            val newToken = ApiClient.renewToken(context)
            if (!newToken.isNullOrBlank()) {
                // The retry happens only when renewal produced a non-blank token.
                catalogResp = retryCatalogRequest("Bearer $newToken", newToken, code, artistIdParam, isNumericId, name)
            }
        }
        // A null body string becomes an empty list. For name lookups, only songs whose artist
        // contains the name ignoring case are kept, so "trio" keeps "O Trio Ao Vivo". Numeric-id
        // lookups keep every song returned.
        readBodyString(catalogResp)?.let { SongParser.parseSongsFromInputStream(it.byteInputStream()) }.orEmpty()
            .map { SongParser.parseSongData(it) }
            .filter { isNumericId || it.artist.contains(name, ignoreCase = true) }
    }
    // Bio and photo skip blank fields and fall back to artist_obj keys, so bio is either null or
    // non-blank. genre is not blank-checked. failed is true only when no body arrived, so an empty
    // successful answer shows the "not available" text instead.
    ArtistBioContent(
        bio = body?.biografia?.takeIf { it.isNotBlank() } ?: body?.bio?.takeIf { it.isNotBlank() } ?: obj.text("bio", "biografia"),
        photoUrl = body?.foto_url?.takeIf { it.isNotBlank() } ?: body?.foto?.takeIf { it.isNotBlank() } ?: obj.text("foto_url", "foto", "picture", "image"),
        genre = body?.genero_principal ?: body?.genero,
        songs = songs,
        failed = body == null
    )
}

/**
 * The artist's page: photo, bio (copy, share, retry on error) and songs. [artistName] may be a
 * name or a numeric artist id (deep links); until the server names a numeric id, the catalog
 * songs passed in [songs] are matched by name.
 */
@Composable
fun ArtistBioDialog(
    artistName: String,
    songs: List<Song>,
    playerViewModel: PlayerViewModel,
    onSongPlay: () -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Any non-empty all-digit string is treated as an id: "123" is an id, while "12a" and "" are
    // not.
    val isNumericId = artistName.isNotBlank() && artistName.all { it.isDigit() }
    // All three states are keyed on artistName, so opening another artist resets them. A numeric
    // id starts with a blank name, which keeps the local filter empty until the server supplies a
    // name.
    val resolvedArtistName = remember(artistName) { mutableStateOf(if (isNumericId) "" else artistName) }
    var content by remember(artistName) { mutableStateOf<ArtistBioContent?>(null) }
    // Incremented by the retry button; as a LaunchedEffect key, each change starts a fresh load.
    var attempt by remember(artistName) { mutableIntStateOf(0) }

    // A change of key cancels the running load. Clearing content first brings the spinner back
    // during a retry.
    LaunchedEffect(artistName, attempt) {
        content = null
        content = loadArtistBio(context, isNumericId, artistName, if (isNumericId) artistName else null, resolvedArtistName)
    }

    // Until a name is resolved, the header shows the raw argument, which may be the numeric id.
    val displayName = resolvedArtistName.value.ifBlank { artistName }
    // The catalog songs passed in are recomputed only when the list or the resolved name changes.
    val localSongs = remember(songs, resolvedArtistName.value) {
        val name = resolvedArtistName.value
        if (name.isBlank()) emptyList() else songs.filter { it.artist.contains(name, ignoreCase = true) }
    }
    // Loaded songs win when non-empty; otherwise, and while loading, the locally filtered songs
    // are listed.
    val artistSongs = content?.songs?.takeIf { it.isNotEmpty() } ?: localSongs
    val bio = content?.bio

    // Plays the same list the rows render, so the row index is the queue position.
    fun play(index: Int) {
        playerViewModel.playPlaylist(artistSongs, index)
        onSongPlay()
    }

    // Turning off the platform default width lets the 94% width below take effect.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.fillMaxWidth(0.94f).fillMaxHeight(0.9f),
            shape = RoundedCornerShape(20.dp),
            color = Color(0xFF1E1B2E)
        ) {
            LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp)) {
                item {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                        IconButton(onClick = onDismiss, content = closeIconLambda)
                    }
                    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(Modifier.size(120.dp).clip(CircleShape).background(Color(0xFF2D2A3E)), contentAlignment = Alignment.Center) {
                            // Without a server photo, the first song's cover is used; without
                            // either, a person icon is shown.
                            val photo = content?.photoUrl ?: artistSongs.firstOrNull()?.coverUrl
                            if (!photo.isNullOrBlank()) AsyncImage(photo, displayName, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                            else Icon(Icons.Filled.Person, displayName, Modifier.size(56.dp), tint = Color(0xFFA78BFA))
                        }
                        Spacer(Modifier.size(12.dp))
                        Text(displayName, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        // Genre "Rock" with 12 songs gives "Rock • 12 músicas"; with no genre,
                        // only the count is shown.
                        val subtitle = listOfNotNull(content?.genre, "${artistSongs.size} músicas").joinToString(" • ")
                        Text(subtitle, color = Color(0xFF9CA3AF), fontSize = 13.sp)
                        Spacer(Modifier.size(12.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The button is disabled when there is nothing to play, since play(0)
                            // would otherwise get an empty list.
                            Button(
                                onClick = { play(0) },
                                enabled = artistSongs.isNotEmpty(),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFA855F7)),
                                content = playDiscographyLambda
                            )
                            // Uri.encode escapes the name for the deep link, so "A B" becomes
                            // "A%20B".
                            OutlinedButton(onClick = {
                                val text = "Conheça $displayName no Up Music: upmusic://artist/${Uri.encode(displayName)}"
                                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                                try {
                                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the
                                    // context is not an Activity. Any failure here becomes a
                                    // toast.
                                    context.startActivity(Intent.createChooser(send, "Compartilhar artista").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                } catch (e: Exception) {
                                    Toast.makeText(context, "Não foi possível compartilhar", Toast.LENGTH_SHORT).show()
                                }
                            }, content = shareButtonLambda)
                        }
                    }
                    Spacer(Modifier.size(16.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Biografia", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        // Copy appears only when there is bio text, which also makes the non-null
                        // bio passed to AnnotatedString valid.
                        if (!bio.isNullOrBlank()) {
                            IconButton(onClick = {
                                clipboard.setText(AnnotatedString(bio))
                                Toast.makeText(context, "Biografia copiada", Toast.LENGTH_SHORT).show()
                            }, content = copyIconLambda)
                        }
                    }
                    when {
                        // Shown on first load and after each retry, because the effect resets
                        // content to null.
                        content == null -> CircularProgressIndicator(Modifier.padding(12.dp).size(28.dp), color = Color(0xFFA855F7))
                        content?.failed == true -> Column {
                            Text("Não foi possível carregar a biografia.", color = Color(0xFFFCA5A5), fontSize = 13.sp)
                            // Bumping attempt restarts the LaunchedEffect keyed on it.
                            OutlinedButton(onClick = { attempt++ }, content = retryButtonLambda)
                        }
                        else -> Text(bio ?: "Biografia não disponível para este artista.", color = Color(0xFFCBD5E1), fontSize = 13.5.sp, lineHeight = 20.sp)
                    }
                    Spacer(Modifier.size(16.dp))
                    Text("Músicas", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    // The empty notice waits for loading to finish, so it does not show behind the
                    // spinner.
                    if (artistSongs.isEmpty() && content != null) {
                        Text("Nenhuma música deste artista no catálogo.", color = Color(0xFF9CA3AF), fontSize = 13.sp)
                    }
                }
                // Index is added to the key so that a song id appearing twice still yields unique
                // LazyColumn keys.
                itemsIndexed(artistSongs, key = { i, s -> "${s.id}_$i" }) { index, song ->
                    Row(
                        Modifier.fillMaxWidth().clickable { play(index) }.padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(song.title, color = Color.White, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // Falls back to the artist when the song has no album.
                            Text(song.album ?: song.artist, color = Color(0xFF9CA3AF), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                        IconButton(onClick = { play(index) }, content = playIconLambda)
                    }
                }
            }
        }
    }
}
