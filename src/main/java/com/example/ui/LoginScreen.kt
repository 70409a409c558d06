/*
 * The access-code sign-in screen and two helpers that write its states on the main dispatcher
 * through withContext, so a coroutine running elsewhere can update the form. LoginScreen holds the
 * code, name and e-mail text, an error state seeded from the "login_error_msg" preference, and a
 * loading flag. submit launches a coroutine that clears the error, stops on an empty code, sets
 * loading and calls performLogin with both states. On success it removes the stored error and
 * calls notifyLoginSuccess.
 */
package com.example.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Sets the login form's error text on the main thread. */
suspend fun setErrorMessage(state: MutableState<String?>, message: String?) =
    withContext(Dispatchers.Main) { state.value = message }

/** Sets the login form's loading flag on the main thread. */
suspend fun setIsLoading(state: MutableState<Boolean>, loading: Boolean) =
    withContext(Dispatchers.Main) { state.value = loading }

/** The "Entrar" form: sign-in by access code, with an optional name and e-mail (runLogin). */
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit, onCreateAccount: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val sharedPref = remember { context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE) }
    var code by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    // Seeding from the preference shows an error stored before this screen opened on its first
    // frame; it stays stored until a successful sign-in removes it.
    val errorMessage = remember { mutableStateOf(sharedPref.getString("login_error_msg", null)) }
    val isLoading = remember { mutableStateOf(false) }

    fun submit() {
        // The code is read and trimmed at click time, before the coroutine starts, so later edits
        // do not change the request in flight.
        val effectiveCode = code.trim()
        scope.launch {
            setErrorMessage(errorMessage, null)
            // An empty code stops here before the loading flag is set, so the button stays enabled
            // and no login request is made.
            if (effectiveCode.isEmpty()) {
                showServerError(errorMessage, Ref.ObjectRef())
                return@launch
            }
            setIsLoading(isLoading, true)
            // signedIn is set only by the success callback given to performLogin and is checked
            // only after performLogin returns, so the success branch runs only when that callback
            // was invoked by then.
            var signedIn = false
            try {
                // A blank name is sent as null here and as the trimmed text in the next argument;
                // the e-mail is trimmed.
                val effectiveName = Ref.ObjectRef<String?>().apply { element = name.trim().ifEmpty { null } }
                performLogin(context, effectiveCode, effectiveName, email.trim(), name.trim(), sharedPref, { signedIn = true }, errorMessage, isLoading)
            } catch (e: Exception) {
                showConnectionError(errorMessage, e)
                stopLoading(isLoading)
            }
            if (signedIn) {
                // The stored error is removed before leaving, so the next visit to this screen
                // starts without an old message.
                sharedPref.edit().remove("login_error_msg").apply()
                notifyLoginSuccess(onLoginSuccess)
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0C0B14)).verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Entrar", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 32.dp))
        Text("Use o código de acesso da sua conta", color = Color(0xFF94A3B8), fontSize = 14.sp)
        OutlinedTextField(value = code, onValueChange = { code = it }, label = { Text("Código de acesso") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Nome (opcional)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = email, onValueChange = { email = it }, label = { Text("E-mail (opcional)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 14.sp) }
        // Disabled while loading, so only one sign-in runs at a time.
        Button(onClick = ::submit, enabled = !isLoading.value, modifier = Modifier.fillMaxWidth().height(50.dp)) {
            if (isLoading.value) CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
            else Text("Entrar", fontWeight = FontWeight.Bold)
        }
        TextButton(onClick = onCreateAccount) { Text("Não tem conta? Criar conta grátis") }
    }
}
