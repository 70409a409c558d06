/*
 * Looks up the latest release and, when it is newer than the running version and not filtered out,
 * stores it in the Compose state on the main dispatcher. Any exception along the way is logged and
 * leaves the state unchanged.
 */
package com.example.ui.update

import android.content.SharedPreferences
import android.util.Log

import androidx.compose.runtime.MutableState

import com.example.api.AppUpdateData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun checkForAppUpdate(
    currentAppVersion: String,
    currentAppCode: Int,
    prefs: SharedPreferences,
    availableUpdate: MutableState<AppUpdateData?>,
) {
    try {
        val updateFound = fetchLatestAppUpdate(currentAppVersion) ?: return
        if (!isUpdateAvailable(updateFound, currentAppVersion, currentAppCode)) return
        val dismissedVersion = prefs.getString("dismissed_version", null)
        val isMandatory = updateFound.isMandatoryUpdate(currentAppVersion)
        // Optional updates whose resolved version matches the dismissed one are skipped; mandatory
        // updates bypass this check.
        if (!isMandatory && dismissedVersion == updateFound.getResolvedVersion()) return
        withContext(Dispatchers.Main) {
            applyFetchedUpdate(updateFound, availableUpdate)
        }
    } catch (e: Exception) {
        Log.e("AppUpdateChecker", "Error checking for updates: ${e.message}", e)
    }
}
