package com.example.ui.requests

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.api.MusicRequestCreate
import com.example.api.MusicRequestItem
import com.example.api.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun submitRequest(
    userId: String,
    userName: String,
    userEmail: String,
    licenseKey: String,
    deviceId: String,
    cleanTitle: String,
    cleanArtist: String,
    requestType: MutableState<String>,
    genre: MutableState<String>,
    year: MutableState<String>,
    notes: MutableState<String>,
    isSubmitting: MutableState<Boolean>,
    successMessage: MutableState<String?>,
    errorMessage: MutableState<String?>,
    requestsList: MutableState<List<MusicRequestItem>>,
    sharedPref: SharedPreferences,
    title: MutableState<String>,
    artist: MutableState<String>,
    isRefreshingList: MutableState<Boolean>
) {
    // The same title, artist, notes and user values go out under several field names. Blank inputs
    // become null rather than empty strings.
    val payload = MusicRequestCreate(
        tag = userId.takeIf { it.isNotBlank() },
        username = userName.takeIf { it.isNotBlank() },
        email = userEmail.takeIf { it.isNotBlank() },
        licenseKey = licenseKey.takeIf { it.isNotBlank() },
        apiKey = licenseKey.takeIf { it.isNotBlank() },
        deviceId = deviceId,
        requestType = requestType.value,
        requestedTitle = cleanTitle,
        requestedSong = cleanTitle,
        title = cleanTitle,
        requestedArtist = cleanArtist,
        requestedSong2 = cleanArtist,
        artist = cleanArtist,
        genre = genre.value.trim().takeIf { it.isNotBlank() },
        year = year.value.trim().takeIf { it.isNotBlank() },
        notes = notes.value.trim().takeIf { it.isNotBlank() },
        observation = notes.value.trim().takeIf { it.isNotBlank() },
        mensagem = notes.value.trim().takeIf { it.isNotBlank() },
        user_name = userName.takeIf { it.isNotBlank() },
        user_email = userEmail.takeIf { it.isNotBlank() },
        user_license_key = licenseKey.takeIf { it.isNotBlank() }
    )

    var requestSucceeded = false
    var successMsg = "Pedido enviado com sucesso! O administrador avaliará em breve."
    var returnedId: String? = null

    withContext(Dispatchers.IO) {
        try {
            val directResponse = RetrofitClient.api.createMusicRequest(payload)
            // Any one of these signals counts as success. A response without the success flag and
            // without any id is treated as a failure, even though no exception was thrown.
            if (directResponse.success || directResponse.requestDbId != null || directResponse.id != null || directResponse.requestId != null) {
                requestSucceeded = true
                // The first non-null of message, reply and msg wins. Otherwise the default
                // Portuguese text stays.
                successMsg = directResponse.message ?: directResponse.reply ?: directResponse.msg ?: successMsg
                returnedId = directResponse.requestDbId ?: directResponse.id ?: directResponse.requestId
            }
        } catch (e: Exception) {
            // A failed send leaves requestSucceeded false, so the error message is shown
        }
    }

    // Cleared on both paths, because any exception from the call is caught above.
    isSubmitting.value = false

    if (requestSucceeded) {
        successMessage.value = successMsg
        errorMessage.value = null

        // Without a server id, the current time in milliseconds becomes the local id.
        val localItem = MusicRequestItem(
            id = returnedId ?: System.currentTimeMillis().toString(),
            songName = requestType.value,
            requestedTitle = requestType.value,
            musicName = cleanTitle,
            title = cleanTitle,
            author = cleanArtist,
            artistName = cleanArtist,
            genre = genre.value.trim().takeIf { it.isNotBlank() },
            year = year.value.trim().takeIf { it.isNotBlank() },
            notes = notes.value.trim().takeIf { it.isNotBlank() },
            observation = notes.value.trim().takeIf { it.isNotBlank() },
            status = "Pendente",
            dataPedido = "Hoje"
        )
        
        // Insert or merge in local list
        requestsList.value = listOf(localItem) + requestsList.value.filterNot { 
            // Removes any cached entry with the same display title and artist, so a repeat request
            // replaces the old one at the head of the list instead of duplicating it.
            it.displayTitle == cleanTitle && it.displayArtist == cleanArtist 
        }
        // The new item is cached before the server reload runs.
        saveCachedRequests(sharedPref, requestsList.value)
        
        // Reset text fields
        title.value = ""
        artist.value = ""
        genre.value = ""
        year.value = ""
        notes.value = ""

        // Reload the list from the server
        fetchRequestsFromServer(isRefreshingList, sharedPref, deviceId, requestsList)
    } else {
        errorMessage.value = "Não foi possível enviar o pedido no momento. Tente novamente mais tarde."
    }
}
