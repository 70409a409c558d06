/*
 * Lets the user ask for a song or an album and lists their past requests. The list starts from the
 * SharedPreferences cache, so cards show at once. A refresh runs on entry, and the refresh icon
 * starts another. The form fields, the submit flag, the messages and the list are separate
 * MutableState holders passed to submitRequest, which the send button launches in the screen's
 * coroutine scope. The isSubmitting and isRefreshingList flags disable their buttons while set.
 */
package com.example.ui.requests

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.api.MusicRequestItem
import com.example.utils.DeviceIdHelper
import kotlinx.coroutines.launch

/**
 * Song requests: asks the admin for a song or an album (submitRequest) and lists the user's
 * requests with their status and the admin's reply, cached and reloaded from the server.
 */
@Composable
fun MusicRequestsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered, so the same preferences object feeds the cache read, the user fields read on
    // submit and both refresh calls.
    val sharedPref = remember { context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE) }
    val deviceId = remember { DeviceIdHelper.getDeviceId(context) }
    val requestType = remember { mutableStateOf("song") }
    val title = remember { mutableStateOf("") }
    val artist = remember { mutableStateOf("") }
    val genre = remember { mutableStateOf("") }
    val year = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    val isSubmitting = remember { mutableStateOf(false) }
    val successMessage = remember { mutableStateOf<String?>(null) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isRefreshingList = remember { mutableStateOf(false) }
    // Seeded from the cache, which is empty when nothing was cached or the stored JSON can't be
    // parsed, so the screen draws before any server answer.
    val requestsList = remember { mutableStateOf(loadCachedRequests(sharedPref)) }

    // Keyed on Unit, so this first refresh runs once when the screen enters composition.
    LaunchedEffect(Unit) { refreshRequestsFirst(isRefreshingList, sharedPref, deviceId, requestsList) }

    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0C0B14)).verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar", tint = Color.White) }
            Text("Pedidos de Música", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        Text("Não encontrou uma música? Peça e o administrador adiciona ao catálogo.", color = Color(0xFFCBD5E1))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // requestType holds "song" or "album"; only these two chips set it, and the title
            // field's label follows it.
            FilterChip(selected = requestType.value == "song", onClick = { requestType.value = "song" }, label = { Text("Música") })
            FilterChip(selected = requestType.value == "album", onClick = { requestType.value = "album" }, label = { Text("Álbum") })
        }
        Field(if (requestType.value == "album") "Título do álbum" else "Título da música", title)
        Field("Artista", artist)
        Field("Gênero (opcional)", genre)
        Field("Ano (opcional)", year)
        Field("Observações (opcional)", notes)
        successMessage.value?.let { Text(it, color = Color(0xFF22C55E)) }
        errorMessage.value?.let { Text(it, color = Color(0xFFFCA5A5)) }
        // The flag is set and old messages are cleared before the coroutine starts. The button is
        // therefore disabled from the next recomposition, and a second tap during the send has no
        // effect.
        Button(
            onClick = {
                isSubmitting.value = true
                successMessage.value = null
                errorMessage.value = null
                val userName = sharedPref.getString("user_name", null).orEmpty()
                val userEmail = sharedPref.getString("user_email", null).orEmpty()
                val licenseKey = (sharedPref.getString("user_codigo", null) ?: sharedPref.getString("user_license_key", null)).orEmpty()
                scope.launch {
                    // The license key is user_codigo, else user_license_key, else empty. Title and
                    // artist are passed trimmed as text and also as their states; the other fields
                    // go as states only.
                    submitRequest(
                        sharedPref.getString("user_id", null).orEmpty(), userName, userEmail, licenseKey, deviceId,
                        title.value.trim(), artist.value.trim(), requestType, genre, year, notes, isSubmitting,
                        successMessage, errorMessage, requestsList, sharedPref, title, artist, isRefreshingList
                    )
                }
            },
            enabled = !isSubmitting.value,
            modifier = Modifier.fillMaxWidth()
        ) { Text(if (isSubmitting.value) "Enviando..." else "Enviar pedido") }

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Meus pedidos", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // Disabled while isRefreshingList is true, so taps during a refresh don't start
            // another.
            IconButton(
                onClick = { scope.launch { refreshRequestsSecond(isRefreshingList, sharedPref, deviceId, requestsList) } },
                enabled = !isRefreshingList.value
            ) { Icon(Icons.Filled.Refresh, contentDescription = "Atualizar pedidos", tint = Color.White) }
        }
        // With no requests, the hint depends on the refresh flag: the loading text while
        // refreshing, otherwise the no-requests text.
        if (requestsList.value.isEmpty()) {
            Text(if (isRefreshingList.value) "Carregando pedidos..." else "Você ainda não fez pedidos.", color = Color(0xFF94A3B8))
        }
        requestsList.value.forEach { RequestCard(it) }
    }
}

/**
 * Single-line outlined field bound straight to the given state; each keystroke writes the new text
 * into it.
 */
@Composable
private fun Field(label: String, state: MutableState<String>) {
    OutlinedTextField(
        value = state.value, onValueChange = { state.value = it }, label = { Text(label) },
        singleLine = true, modifier = Modifier.fillMaxWidth()
    )
}

/**
 * One request as a card: type and title, then the artist only when not blank, then status and
 * date, then the user's notes and the admin's reply when present.
 */
@Composable
private fun RequestCard(item: MusicRequestItem) {
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color(0xFF1E1B2E)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text("${item.getDisplayType()}: ${item.getDisplayTitle()}", color = Color.White, fontWeight = FontWeight.SemiBold)
        if (item.getDisplayArtist().isNotBlank()) Text(item.getDisplayArtist(), color = Color(0xFFCBD5E1))
        // Blank parts are dropped before joining, so a blank date leaves just the status with no
        // trailing bullet.
        Text(
            listOf(item.getDisplayStatus(), item.getDisplayDate()).filter { it.isNotBlank() }.joinToString(" • "),
            color = Color(0xFFA5B4FC), fontSize = 12.sp
        )
        item.getDisplayNotes()?.let { Text("Obs.: $it", color = Color(0xFF94A3B8), fontSize = 12.sp) }
        item.getDisplayAdminNotes()?.let { Text("Resposta: $it", color = Color(0xFF22C55E), fontSize = 13.sp) }
    }
}
