package com.example.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.api.AppUpdateData

// The first-sync state MusicApp hands to markFirstSyncCompleted (HomeViewModel's isInitialSyncing
// and syncProgress, collected as state, and the stage's own first_sync_completed flag).

internal fun readIsInitialSyncing(isInitialSyncing: State<Boolean>): Boolean = isInitialSyncing.value

internal fun readSyncProgress(syncProgress: State<Float>): Float = syncProgress.value

internal fun setFirstSyncCompleted(firstSyncCompleted: MutableState<Boolean>, value: Boolean) {
    firstSyncCompleted.value = value
}

// State setters of the manual update check (profile "Verificar atualização"): CheckForUpdateAction
// and DownloadUpdateAction write the screen's states through these.

internal fun setIsCheckingUpdate(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setManualUpdateData(state: MutableState<AppUpdateData?>, value: AppUpdateData?) {
    state.value = value
}

internal fun setDownloadProgress(state: MutableState<Float>, value: Float) {
    state.value = value
}

internal fun setIsDownloadingUpdate(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setShowFullPlayer(showFullPlayer: MutableState<Boolean>, value: Boolean) {
    showFullPlayer.value = value
}
