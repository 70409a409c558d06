/*
 * Shows a detail message by overwriting the shared error message state.
 */
package com.example.ui

import androidx.compose.runtime.MutableState

internal fun showDetailError(detailMsg: String, errorMessage: MutableState<String>) {
    errorMessage.value = detailMsg
}
