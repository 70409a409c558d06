/*
 * Records first sync completion, both in the in-memory state and in shared preferences, once
 * syncing has stopped and progress is at least 1.0.
 */
package com.example.ui

internal suspend fun kotlinx.coroutines.CoroutineScope.markFirstSyncCompleted(
    sharedPref: android.content.SharedPreferences,
    isInitialSyncing: androidx.compose.runtime.State<Boolean>,
    syncProgress: androidx.compose.runtime.State<Float>,
    firstSyncCompleted: androidx.compose.runtime.MutableState<Boolean>
) {
    // A sync still running, or progress such as 0.99, leaves everything unchanged.
    if (!readIsInitialSyncing(isInitialSyncing) && readSyncProgress(syncProgress) >= 1.0f) {
        setFirstSyncCompleted(firstSyncCompleted, true)
        val now = System.currentTimeMillis()
        // Both keys go in one edit, and apply writes them asynchronously.
        sharedPref.edit()
            .putBoolean("first_sync_completed", true)
            .putLong("ultima_sincronizacao", now)
            .apply()
    }
}
