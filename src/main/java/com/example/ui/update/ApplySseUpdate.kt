/*
 * Overwrites the shared update state with sseUpdate directly, skipping the version and dismissal
 * checks.
 */
package com.example.ui.update

import androidx.compose.runtime.MutableState

import com.example.api.AppUpdateData

internal fun applySseUpdate(
    sseUpdate: AppUpdateData,
    availableUpdate: MutableState<AppUpdateData?>,
) {
    availableUpdate.value = sseUpdate
}
