package com.example.ui.update

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.example.api.AppUpdateData
import com.example.ui.DownloadUpdateAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * The update the server announces when the user signs in: applied as it comes (applySseUpdate)
 * when newer than the installed version; the checker's dialog keeps a dismissed optional version
 * hidden. Errors are only logged.
 */
internal suspend fun checkAppUpdateOnLogin(
    isLoggedIn: Boolean,
    currentAppVersion: String,
    currentAppCode: Int,
    availableUpdate: MutableState<AppUpdateData?>,
) {
    if (!isLoggedIn) return
    try {
        val update = fetchLatestAppUpdate(currentAppVersion) ?: return
        if (!isUpdateAvailable(update, currentAppVersion, currentAppCode)) return
        withContext(Dispatchers.Main) { applySseUpdate(update, availableUpdate) }
    } catch (e: Exception) {
        Log.e("AppUpdateChecker", "Login update check error: ${e.message}", e)
    }
}

/**
 * Downloads the update's APK (getResolvedDownloadUrl) with progress into [downloadProgress] and
 * hands it to the installer through the FileProvider (DownloadUpdateAction, which saves the
 * installed version in [prefs] then); a network error ends it with its text in [downloadErrorMsg].
 */
internal suspend fun downloadUpdate(
    update: AppUpdateData,
    context: Context,
    isDownloading: MutableState<Boolean>,
    downloadProgress: MutableState<Float>,
    prefs: SharedPreferences,
    updateVersion: String,
    downloadErrorMsg: MutableState<String?>,
) {
    val url = update.getResolvedDownloadUrl()
    Log.i("AppUpdateChecker", "Downloading v$updateVersion from $url")
    downloadProgress.value = 0f
    withContext(Dispatchers.IO) {
        DownloadUpdateAction(
            Request.Builder().url(url).build(), context, url, isDownloading, downloadProgress, prefs, update, downloadErrorMsg
        )()
    }
}

/** The optional update dialog's dismiss button text. */
@Composable
internal fun dismissButtonLabel() {
    Text("Agora não", fontWeight = FontWeight.SemiBold)
}
