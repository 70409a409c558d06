/*
 * Clears the loading flag by setting it to false.
 */
package com.example.ui

suspend fun kotlinx.coroutines.CoroutineScope.stopLoading(
    isLoading: androidx.compose.runtime.MutableState<Boolean>
) {
    setIsLoading(isLoading, false)
}
