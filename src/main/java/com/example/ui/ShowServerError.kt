/*
 * Shows the server's error text, or a fixed invalid-password message when the server gave none.
 */
package com.example.ui

suspend fun kotlinx.coroutines.CoroutineScope.showServerError(
    state: androidx.compose.runtime.MutableState<String?>,
    serverErrorMessage: kotlin.jvm.internal.Ref.ObjectRef<String?>
) {
    setErrorMessage(state, serverErrorMessage.element ?: "Senha de acesso inválida ou não cadastrada no painel.")
}
