/*
 * Sends a new music request and writes the outcome into Compose state. A payload is built from the
 * form values and posted with createDbPedidosIndexPhp on the IO dispatcher. If that reply is not
 * accepted, submitPedido is called with Ref holders and reports success, message and id back
 * through them. Back on the caller's context, the submitting flag is cleared. On success, a local
 * item goes to the head of requestsList and is cached, the form is emptied and the list is fetched
 * again.
 */
package com.example.ui.requests

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.api.MusicRequestCreate
import com.example.api.MusicRequestItem
import com.example.api.ApiClient
import com.example.api.MusicRequestResponse
import kotlin.jvm.internal.Ref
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
    // The same values are sent under several key names. Blank optional strings become null, while
    // deviceId, type, title and artist are always sent as given.
    val payload = MusicRequestCreate(
        user_id = userId.takeIf { it.isNotBlank() },
        userName = userName.takeIf { it.isNotBlank() },
        email = userEmail.takeIf { it.isNotBlank() },
        licenseKey = licenseKey.takeIf { it.isNotBlank() },
        codigo = licenseKey.takeIf { it.isNotBlank() },
        deviceId = deviceId,
        type = requestType.value,
        musica_titulo = cleanTitle,
        songTitle = cleanTitle,
        title = cleanTitle,
        artista = cleanArtist,
        artist_name = cleanArtist,
        artist = cleanArtist,
        genre = genre.value.trim().takeIf { it.isNotBlank() },
        year = year.value.trim().takeIf { it.isNotBlank() },
        notes = notes.value.trim().takeIf { it.isNotBlank() },
        observacao = notes.value.trim().takeIf { it.isNotBlank() },
        observacoes = notes.value.trim().takeIf { it.isNotBlank() },
        user_name = userName.takeIf { it.isNotBlank() },
        user_email = userEmail.takeIf { it.isNotBlank() },
        license_key = licenseKey.takeIf { it.isNotBlank() }
    )

    // These are written inside the withContext block and read after it returns.
    var requestSucceeded = false
    var successMsg = "Pedido enviado com sucesso! O administrador avaliará em breve."
    var returnedId: String? = null

    withContext(Dispatchers.IO) {
        try {
            // If the body is missing, a default MusicRequestResponse is used, so the check below
            // reads its defaults instead of failing on null.
            val directResponse = ApiClient.apiService.createDbPedidosIndexPhp(payload).body() ?: MusicRequestResponse()
            // Any one sign is enough. For example, success false with an id of 42 still counts as
            // sent.
            if (directResponse.success || directResponse.request_id != null || directResponse.id != null) {
                requestSucceeded = true
                // The first non-null of message and mensagem wins. Otherwise the default
                // Portuguese text stays.
                successMsg = directResponse.message ?: directResponse.mensagem ?: successMsg
                // request_id takes precedence over id, and either one is turned into a string.
                returnedId = (directResponse.request_id ?: directResponse.id)?.toString()
            }
        } catch (e: Exception) {
            // A failed send leaves requestSucceeded false, so the other endpoints are tried
        }
        if (!requestSucceeded) {
            val ok = Ref.BooleanRef()
            val msg = Ref.ObjectRef<String?>().apply { element = successMsg }
            val id = Ref.ObjectRef<String?>()
            // submitPedido fills ok, msg and id. msg starts with the current message, so it
            // survives if submitPedido sets no message.
            submitPedido(payload, ok, msg, cleanTitle, cleanArtist, deviceId, userName, userEmail, licenseKey, id, userId, requestType, genre, year, notes)
            requestSucceeded = ok.element
            successMsg = msg.element ?: successMsg
            returnedId = id.element
        }
    }

    // Cleared on both outcomes, before the state for the result is set.
    isSubmitting.value = false

    if (requestSucceeded) {
        successMessage.value = successMsg
        errorMessage.value = null

        // If no id came back, the current time in milliseconds is used. The status and date texts
        // stay fixed until the refresh below replaces the list.
        val localItem = MusicRequestItem(
            id = returnedId ?: System.currentTimeMillis().toString(),
            type = requestType.value,
            tipo = requestType.value,
            musica = cleanTitle,
            title = cleanTitle,
            artista = cleanArtist,
            artist_name = cleanArtist,
            genre = genre.value.trim().takeIf { it.isNotBlank() },
            year = year.value.trim().takeIf { it.isNotBlank() },
            notes = notes.value.trim().takeIf { it.isNotBlank() },
            observacao = notes.value.trim().takeIf { it.isNotBlank() },
            status = "Pendente",
            data = "Hoje"
        )
        
        // Insert or merge in local list
        requestsList.value = listOf(localItem) + requestsList.value.filterNot { 
            // Entries with exactly the same display title and artist are dropped, so a repeated
            // request leaves one entry, at the front.
            it.getDisplayTitle() == cleanTitle && it.getDisplayArtist() == cleanArtist 
        }
        // The merged list is saved before the fetch, so the cache keeps it even if the fetch
        // fails.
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
        // Only errorMessage is set here. The form keeps its text for a retry.
        errorMessage.value = "Não foi possível enviar o pedido no momento. Tente novamente mais tarde."
    }
}
