package com.example.ui

import androidx.compose.runtime.MutableState

internal fun showConnectionError(e: Exception, errorMessage: MutableState<String>) {
    // Uses message when localizedMessage is null; if both are null the text reads "null".
    errorMessage.value = "Erro de conexão com o painel: ${e.localizedMessage ?: e.message}"
}
