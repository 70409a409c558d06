/*
 * Builds a panel connection error from an exception, preferring its localized message, for either
 * a nullable or a non-null message state.
 */
package com.example.ui

import androidx.compose.runtime.MutableState

suspend fun kotlinx.coroutines.CoroutineScope.showConnectionError(
    state: androidx.compose.runtime.MutableState<String?>,
    e: Exception
) {
    // If both messages are null, the template prints the word null.
    setErrorMessage(state, "Erro de conexão com o painel: ${e.localizedMessage ?: e.message}")
}

internal fun showConnectionError(e: Exception, errorMessage: MutableState<String>) {
    errorMessage.value = "Erro de conexão com o painel: ${e.localizedMessage ?: e.message}"
}
