/*
 * Passes control to the caller's login-success callback and does nothing else.
 */
package com.example.ui

suspend fun kotlinx.coroutines.CoroutineScope.notifyLoginSuccess(
    onLoginSuccess: () -> Unit
) {
    onLoginSuccess()
}
