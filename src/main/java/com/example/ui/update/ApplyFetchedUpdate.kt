/*
 * Stores an update returned by checkForAppUpdate in the shared Compose state, replacing any
 * earlier value.
 */
package com.example.ui.update

import androidx.compose.runtime.MutableState

import com.example.api.AppUpdateData

internal fun applyFetchedUpdate(
    updateFound: AppUpdateData,
    availableUpdate: MutableState<AppUpdateData?>,
) {
    availableUpdate.value = updateFound
}
