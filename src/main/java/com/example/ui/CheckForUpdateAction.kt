package com.example.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.api.AppUpdateData
import com.example.ui.update.fetchLatestAppUpdate
import com.example.ui.update.getInstalledAppVersion
import com.example.ui.update.isUpdateAvailable

/**
 * Manages checking for an available update manually.
 *
 * The effects of this action are:
 * 1. Fetches the latest update and compares it with the installed version.
 * 2. Displays a "Já está na versão mais recente" toast if no update is found.
 * 3. Populates the [manualUpdateDataState] to trigger the update dialog if an update is available.
 *
 * [invoke] executes the update check.
 *
 * @param context Android context.
 * @param isCheckingUpdateState Reactive state of update checking.
 * @param manualUpdateDataState Reactive state of available update data.
 */
internal class CheckForUpdateAction(
    private val context: Context,
    private val isCheckingUpdateState: MutableState<Boolean>,
    private val manualUpdateDataState: MutableState<AppUpdateData?>,
) {
    suspend operator fun invoke() {
        try {
            val (localVersion, localVersionCode) = getInstalledAppVersion(context)
            val result = fetchLatestAppUpdate(localVersion)

            setIsCheckingUpdate(isCheckingUpdateState, false)
            if (result != null && isUpdateAvailable(result, localVersion, localVersionCode)) {
                setManualUpdateData(manualUpdateDataState, result)
            } else {
                Toast.makeText(
                    context,
                    "Você já está na versão mais recente " +
                        "(v$localVersion)",
                    Toast.LENGTH_SHORT,
                ).show()
            }
        } catch (_: Exception) {
            setIsCheckingUpdate(isCheckingUpdateState, false)
            Toast.makeText(
                context,
                "Não foi possível verificar atualizações no momento",
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
