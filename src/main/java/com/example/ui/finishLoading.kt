/*
 * Sets the shared loading flag to false, so any Compose UI reading it recomposes.
 */
package com.example.ui

import androidx.compose.runtime.MutableState

internal fun finishLoading(isLoading: MutableState<Boolean>) {
    isLoading.value = false
}
