/*
 * Runs one speech-recognition session per attempt, tied to the dialog's time on screen.
 * Availability is checked once. The permission flag starts from a check and later changes only
 * through the permission launcher, which the first composition launches when needed. A
 * DisposableEffect keyed on availability, permission and an attempt counter creates a
 * SpeechRecognizer, starts listening, and destroys it when a key changes or the dialog leaves.
 * "Tentar novamente" therefore works just by bumping the counter. The listener writes the single
 * status string the dialog shows, and a non-blank final result goes to the caller before the
 * dialog asks to close.
 */
package com.example.ui.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardVoice
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat

/**
 * Voice search through the device's speech recogniser (pt-BR): the recognised text goes to
 * [onResult] and the dialog closes. Without a recogniser, or with the microphone permission
 * denied, the dialog says so.
 */
@Composable
fun VoiceSearchDialog(onResult: (String) -> Unit, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Remembered, so the device check runs once per dialog, not on every recomposition.
    val available = remember { SpeechRecognizer.isRecognitionAvailable(context) }
    // Seeded from the current grant. After this, only the launcher's result changes it.
    var granted by remember {
        mutableStateOf(ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
    }
    // The first failing condition picks the opening message, so "unavailable" beats "no
    // permission".
    var status by remember {
        mutableStateOf(
            when {
                !available -> "Busca por voz indisponível neste aparelho."
                !granted -> "Permita o acesso ao microfone para buscar por voz."
                else -> "Ouvindo... fale o nome da música ou do artista."
            }
        )
    }
    // The listener is built once per effect run, so it calls these holders to reach the latest
    // callbacks without restarting recognition when the caller passes new lambdas.
    val currentOnResult by rememberUpdatedState(onResult)
    val currentOnDismiss by rememberUpdatedState(onDismiss)
    // The result sets granted, which is a key of the recogniser effect below, so a grant starts
    // listening at once.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        granted = ok
        status = if (ok) "Ouvindo... fale o nome da música ou do artista." else "Permissão de microfone negada. Ative-a nas configurações para buscar por voz."
    }
    // Keyed on Unit, so permission is asked once per entry into composition. After a denial the
    // retry button stays hidden and nothing asks again.
    LaunchedEffect(Unit) {
        if (available && !granted) permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }

    // Has no meaning beyond being a key: each increment restarts the recogniser effect.
    var attempt by remember { mutableIntStateOf(0) }
    DisposableEffect(available, granted, attempt) {
        // Without a recogniser or permission nothing is created, and an empty dispose is still
        // returned as the effect requires.
        if (!available || !granted) return@DisposableEffect onDispose { }
        val recognizer = SpeechRecognizer.createSpeechRecognizer(context)
        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() { status = "Processando..." }
            // Only the permission error gets the settings message. Every other code, such as no
            // match or a timeout, gets the retry prompt.
            override fun onError(error: Int) {
                status = if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) "Permissão de microfone negada. Ative-a nas configurações para buscar por voz."
                else "Não entendi. Toque em \"Tentar novamente\"."
            }
            // Only the first hypothesis of the list is used, trimmed. Null, empty or all-space
            // results leave the dialog open with the retry prompt.
            override fun onResults(results: Bundle?) {
                val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.trim()
                if (text.isNullOrEmpty()) {
                    status = "Não entendi. Toque em \"Tentar novamente\"."
                } else {
                    // The result is delivered before closing. Closing removes the dialog, and the
                    // effect's onDispose then destroys the recogniser.
                    currentOnResult(text)
                    currentOnDismiss()
                }
            }
            override fun onPartialResults(partialResults: Bundle?) {
                // Each non-blank partial replaces the status, so the words show as they are heard.
                // Blank partials keep the previous message.
                partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.takeIf { it.isNotBlank() }?.let { status = it }
            }
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        recognizer.startListening(listenIntent())
        onDispose { recognizer.destroy() }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Color(0xFF1E1B2E),
        icon = { Icon(Icons.Filled.KeyboardVoice, null, Modifier.size(40.dp), tint = Color(0xFFA855F7)) },
        title = { Text("Busca por Voz", color = Color.White) },
        text = {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(status, color = Color(0xFFCBD5E1), fontSize = 15.sp, textAlign = TextAlign.Center)
            }
        },
        confirmButton = {
            if (available && granted) {
                // Resets the message and increments attempt. The effect disposes the old
                // recogniser and starts a fresh one.
                TextButton(onClick = {
                    status = "Ouvindo... fale o nome da música ou do artista."
                    attempt++
                }) { Text("Tentar novamente") }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}

/**
 * Free-form model in pt-BR, with partial results switched on, which onPartialResults needs in
 * order to receive anything.
 */
private fun listenIntent() = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
    .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR")
    .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
