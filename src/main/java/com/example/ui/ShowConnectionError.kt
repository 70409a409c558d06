package com.example.ui

suspend fun kotlinx.coroutines.CoroutineScope.showConnectionError(
    state: androidx.compose.runtime.MutableState<String>,
    e: Exception
) {
    // Uses localizedMessage first, then message; if both are null the text reads "null".
    setErrorMessage(state, "Erro de conexão com o painel: ${e.localizedMessage ?: e.message}")
}
