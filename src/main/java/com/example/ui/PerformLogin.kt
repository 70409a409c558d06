/*
 * Runs the login on the IO dispatcher, passing every argument unchanged to runLogin and suspending
 * until it finishes.
 */
package com.example.ui

internal suspend fun kotlinx.coroutines.CoroutineScope.performLogin(
    context: android.content.Context,
    effectiveCode: String,
    effectiveName: kotlin.jvm.internal.Ref.ObjectRef<String?>,
    enteredEmail: String,
    enteredName: String,
    sharedPref: android.content.SharedPreferences,
    onLoginSuccess: () -> Unit,
    errorMessage: androidx.compose.runtime.MutableState<String?>,
    isLoading: androidx.compose.runtime.MutableState<Boolean>
) {
    // Work in runLogin runs on an IO thread, so the calling thread is not blocked while it waits.
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        runLogin(context, effectiveCode, effectiveName, enteredEmail, enteredName, sharedPref, onLoginSuccess, errorMessage, isLoading)
    }
}
