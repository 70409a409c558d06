/*
 * Decides whether a newer build of the app exists and shows a Compose dialog that offers it.
 * getInstalledAppVersion merges package info with a version saved under AppUpdatePrefs,
 * isUpdateAvailable compares that against server data, and fetchLatestAppUpdate walks a chain of
 * endpoints to get that data. AppUpdateChecker holds the dialog state, starts the checks once the
 * user is logged in, saves dismissals of optional updates in the same preferences, and runs the
 * download in a coroutine tied to the composition. AppUpdateDialog keeps no state of its own: it
 * renders its parameters and reports taps through two callbacks.
 */
package com.example.ui.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.api.ApiClient
import com.example.api.AppUpdateData
import com.example.api.UpdateResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Thin delegates, so code in this package can compare versions without naming AppUpdateData; both
 * pass their arguments through unchanged.
 */
fun cleanVersionString(v: String): String = AppUpdateData.cleanVersionString(v)

fun isNewerVersion(newVer: String, currentVer: String): Boolean = AppUpdateData.isNewerVersion(newVer, currentVer)

/**
 * Returns the version name and code to compare against. Saved values win when they are ahead of
 * what the package manager reports. The name and the code are resolved separately, so a saved name
 * can end up paired with a package code.
 */
fun getInstalledAppVersion(context: Context): Pair<String, Int> {
    val prefs = context.getSharedPreferences("AppUpdatePrefs", Context.MODE_PRIVATE)
    val savedInstalledVersion = prefs.getString("installed_version", null)
    // A missing saved code reads as -1, which the code check below treats as absent because it
    // requires a positive value.
    val savedInstalledCode = prefs.getInt("installed_version_code", -1)

    var pkgVersionName: String? = null
    var pkgVersionCode: Int? = null

    try {
        // API 33 added the PackageInfoFlags overload; older releases use the int-flag form, which
        // is deprecated on newer ones.
        val pInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0)
        }
        pkgVersionName = pInfo.versionName
        // longVersionCode holds versionCodeMajor in its high 32 bits. Masking keeps only the low
        // 32 bits before narrowing, so 0x1_0000_0005 yields 5.
        pkgVersionCode = (pInfo.longVersionCode and 0xFFFFFFFFL).toInt()
    } catch (e: Exception) {
        // On failure both package values stay null, and the choices below fall back to saved or
        // default values.
        e.printStackTrace()
    }

    // A version saved after a self-update wins over the package info when it is newer.
    val finalVersion = if (!savedInstalledVersion.isNullOrBlank() && (pkgVersionName.isNullOrBlank() || isNewerVersion(savedInstalledVersion, pkgVersionName))) {
        // Example: a saved "3.2" beats a package "3.1" when isNewerVersion reports it newer. A
        // blank saved value always defers to the package name, and "3.0" is used only when both
        // are blank.
        savedInstalledVersion
    } else if (!pkgVersionName.isNullOrBlank()) {
        pkgVersionName
    } else {
        "3.0"
    }

    // Codes follow the same rule, compared as numbers. Saved 30200 against package 30100 gives
    // 30200, and saved -1 against package 30100 gives 30100. When neither is usable the result is
    // 30000.
    val finalCode = if (savedInstalledCode > 0 && (pkgVersionCode == null || savedInstalledCode > pkgVersionCode)) {
        savedInstalledCode
    } else if (pkgVersionCode != null && pkgVersionCode > 0) {
        pkgVersionCode
    } else {
        30000
    }

    return Pair(finalVersion, finalCode)
}

/**
 * An explicit false in either server flag ends the check at once. Otherwise numeric codes decide
 * first when both sides have a positive code, then version names decide. Last, the server's own
 * claim is honoured unless the names show the remote build is not ahead.
 */
fun isUpdateAvailable(updateData: AppUpdateData, currentVersionName: String, currentVersionCode: Int): Boolean {
    if (updateData.has_update == false || updateData.update_available == false) return false

    val remoteVersion = updateData.getResolvedVersion()
    val cleanRemote = cleanVersionString(remoteVersion)
    val cleanCurrent = cleanVersionString(currentVersionName)
    val remoteCode = updateData.version_code

    // Example: remote code 31000 over current 30000 returns true at once, and remote 30000 with
    // equal names returns false here. If the remote code is not higher but its name is newer,
    // neither return fires, and the name check below returns true.
    if (remoteCode != null && remoteCode > 0 && currentVersionCode > 0) {
        if (remoteCode > currentVersionCode) return true
        if (remoteCode <= currentVersionCode && !isNewerVersion(remoteVersion, currentVersionName)) return false
    }

    if (isNewerVersion(remoteVersion, currentVersionName)) return true

    // Each flag is null or true at this point, because an explicit false already returned at the
    // top. If both are null the server made no claim and the result is false.
    val remoteClaimedAvail = (updateData.has_update == true || updateData.update_available == true)
    if (remoteClaimedAvail) {
        // A claimed update is still refused when the installed name is newer, when both names
        // clean to the same string, or when the remote name cleans to "0.0.0".
        if (isNewerVersion(currentVersionName, remoteVersion) || cleanRemote == cleanCurrent || cleanRemote == "0.0.0") {
            return false
        }
        return true
    }
    return false
}

/**
 * Returns the first usable update from the endpoints, or null. A successful body with an explicit
 * false in either flag ends the whole search with null, so later endpoints are never asked. Failed
 * statuses, empty bodies, bodies that map to null, mapped data with a false flag and thrown
 * exceptions all move on to the next endpoint.
 */
suspend fun fetchLatestAppUpdate(currentAppVersion: String): AppUpdateData? {
    // Endpoints are tried in order; the first usable answer decides.
    val checkCalls = listOf<suspend () -> Response<UpdateResponse>>(
        { ApiClient.apiService.checkAppCheckUpdate("android", currentAppVersion, currentAppVersion) },
        { ApiClient.apiService.checkAppUpdateCheck("android", currentAppVersion, currentAppVersion) },
        { ApiClient.apiService.checkAdminAppUpdate() },
        { ApiClient.apiService.checkAppUpdateCheckPhp("android", currentAppVersion, currentAppVersion) },
        { ApiClient.apiService.checkAppUpdatesHyphenCheck("android", currentAppVersion, currentAppVersion) },
        { ApiClient.apiService.checkDbUpdateCheck("android", currentAppVersion, currentAppVersion) }
    )

    // Each entry is a suspending lambda, so no request is sent until it is invoked here, one at a
    // time.
    for (call in checkCalls) {
        try {
            val resp = call()
            if (resp.isSuccessful) {
                resp.body()?.let { body ->
                    if (body.update_available == false || body.has_update == false) {
                        Log.d("AppUpdateChecker", "Panel confirmed no update available.")
                        return null
                    }
                    body.toAppUpdateData()?.let { mapped ->
                        if (mapped.update_available != false && mapped.has_update != false) return mapped
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("AppUpdateChecker", "Check endpoint error: ${e.message}")
        }
    }

    // Reached only if no primary endpoint gave a usable answer or said no; these follow the same
    // rules.
    val fallbackCalls = listOf<suspend () -> Response<UpdateResponse>>(
        { ApiClient.apiService.getAppUpdates("android", currentAppVersion, currentAppVersion) },
        { ApiClient.apiService.getAppUpdatesIndexPhp("android", currentAppVersion, currentAppVersion) },
        { ApiClient.apiService.checkDbAppUpdateCheck("android", currentAppVersion, currentAppVersion) }
    )

    for (call in fallbackCalls) {
        try {
            val resp = call()
            if (resp.isSuccessful) {
                resp.body()?.let { body ->
                    if (body.update_available == false || body.has_update == false) return null
                    body.toAppUpdateData()?.let { mapped ->
                        if (mapped.update_available != false && mapped.has_update != false) return mapped
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("AppUpdateChecker", "Fallback check error: ${e.message}")
        }
    }
    return null
}

/**
 * Owns the update state for the session and shows AppUpdateDialog while an update is held and has
 * not been hidden by an earlier dismissal.
 */
@Composable
fun AppUpdateChecker(isLoggedIn: Boolean) {
    val context = LocalContext.current
    // Remembered per context, so one preferences object backs both the dismissal read below and
    // the write in onDismiss.
    val prefs = remember(context) {
        context.getSharedPreferences("AppUpdatePrefs", Context.MODE_PRIVATE)
    }
    // remember has no key here, so the version is read once, when this composable enters
    // composition, and reused on every recomposition.
    val (currentAppVersion, currentAppCode) = remember { getInstalledAppVersion(context) }
    val availableUpdate = remember { mutableStateOf<AppUpdateData?>(null) }
    val dismissedVersion = remember {
        // Seeded from the saved dismissal, so a version dismissed in an earlier session stays
        // hidden.
        mutableStateOf<String?>(prefs.getString("dismissed_version", null))
    }
    // These three states are handed to downloadUpdate and read by the dialog; isDownloading also
    // blocks a second download from starting.
    val isDownloading = remember { mutableStateOf(false) }
    val downloadProgress = remember { mutableStateOf(0f) }
    val downloadErrorMsg = remember { mutableStateOf<String?>(null) }
    val coroutineScope = rememberCoroutineScope()

    // Keyed on isLoggedIn, so the effect restarts whenever login state changes and the run for the
    // old key is cancelled. Logging out cancels a running check and starts nothing. The work runs
    // on the IO dispatcher, off the main thread.
    LaunchedEffect(isLoggedIn) {
        if (isLoggedIn) {
            withContext(Dispatchers.IO) {
                checkForAppUpdate(currentAppVersion, currentAppCode, prefs, availableUpdate)
            }
        }
    }

    // A second effect with the same key runs alongside the first; both are handed the same
    // availableUpdate state.
    LaunchedEffect(isLoggedIn) {
        if (isLoggedIn) {
            withContext(Dispatchers.IO) {
                checkAppUpdateOnLogin(isLoggedIn, currentAppVersion, currentAppCode, availableUpdate)
            }
        }
    }

    // Nothing is shown while availableUpdate is null, so clearing it on dismissal removes the
    // dialog at the next recomposition.
    availableUpdate.value?.let { update ->
        val isMandatory = update.isMandatoryUpdate(currentAppVersion)
        val updateVersion = update.getResolvedVersion()
        // Optional updates the user already dismissed stay hidden.
        if (isMandatory || dismissedVersion.value != updateVersion) {
            AppUpdateDialog(
                update = update,
                currentAppVersion = currentAppVersion,
                isDownloading = isDownloading.value,
                downloadProgress = downloadProgress.value,
                downloadError = downloadErrorMsg.value,
                onDismiss = {
                    if (!isMandatory) {
                        // Saving the resolved version string means a later answer with that same
                        // version stays hidden, while any other version shows again. For mandatory
                        // updates this callback does nothing.
                        dismissedVersion.value = updateVersion
                        prefs.edit().putString("dismissed_version", updateVersion).apply()
                        availableUpdate.value = null
                    }
                },
                onUpdate = {
                    if (!isDownloading.value) {
                        // The flag is set before the coroutine launches, so a second tap sees true
                        // and launches nothing. The old error is cleared so the dialog stops
                        // showing it.
                        isDownloading.value = true
                        downloadErrorMsg.value = null
                        // rememberCoroutineScope is cancelled when this composable leaves
                        // composition, and that cancels any download still running in it.
                        coroutineScope.launch {
                            downloadUpdate(update, context, isDownloading, downloadProgress, prefs, updateVersion, downloadErrorMsg)
                        }
                    }
                }
            )
        }
    }
}

/**
 * FLAG_ACTIVITY_NEW_TASK lets the view intent start from a context that is not an Activity. A
 * missing handler or any other failure is logged rather than thrown.
 */
private fun openInBrowser(context: Context, url: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    } catch (e: Exception) {
        Log.e("AppUpdateChecker", "Browser intent error: ${e.message}")
    }
}

/**
 * All data arrives as parameters and both buttons only invoke callbacks, so the caller owns the
 * download and dismissal state. Mandatory status is worked out here from currentAppVersion, the
 * same way the caller does it.
 */
@Composable
fun AppUpdateDialog(
    update: AppUpdateData,
    currentAppVersion: String = "3.0",
    isDownloading: Boolean,
    downloadProgress: Float,
    downloadError: String?,
    onDismiss: () -> Unit,
    onUpdate: () -> Unit
) {
    val isMandatory = update.isMandatoryUpdate(currentAppVersion)
    val version = update.getResolvedVersion()
    val description = update.getResolvedDescription()

    // Back press, outside taps and onDismissRequest are all blocked while downloading or when the
    // update is mandatory.
    Dialog(
        onDismissRequest = { if (!isDownloading && !isMandatory) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = !isDownloading && !isMandatory,
            dismissOnClickOutside = !isDownloading && !isMandatory
        )
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(24.dp),
            color = Color(0xFF141824),
            border = BorderStroke(1.dp, Color(0xFF6366F1).copy(alpha = 0.3f)),
            tonalElevation = 12.dp,
            shadowElevation = 16.dp
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(CircleShape)
                        .background((if (isMandatory) Color(0xFFEF4444) else Color(0xFF6366F1)).copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Filled.SystemUpdate,
                        contentDescription = "Atualização de App",
                        modifier = Modifier.size(36.dp),
                        tint = if (isMandatory) Color(0xFFEF4444) else Color(0xFF6366F1)
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    text = if (isMandatory) "Atualização Obrigatória" else "Nova Versão Disponível",
                    style = MaterialTheme.typography.titleLarge.copy(
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        fontSize = 20.sp
                    ),
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(6.dp))

                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = (if (isMandatory) Color(0xFFEF4444) else Color(0xFF6366F1)).copy(alpha = 0.2f)
                ) {
                    Text(
                        text = "v$version",
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = if (isMandatory) Color(0xFFFCA5A5) else Color(0xFFA5B4FC),
                            fontWeight = FontWeight.Bold
                        )
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                if (description.isNotBlank()) {
                    // heightIn caps the notes box at 160dp and verticalScroll lets longer notes
                    // scroll. Because padding comes before verticalScroll in the chain, the inset
                    // stays fixed while the text scrolls inside it.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 160.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color.White.copy(alpha = 0.05f))
                            .border(1.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
                            .padding(14.dp)
                            .verticalScroll(rememberScrollState())
                    ) {
                        Text(
                            text = "Novidades desta versão:",
                            style = MaterialTheme.typography.labelMedium.copy(
                                color = Color.White.copy(alpha = 0.7f),
                                fontWeight = FontWeight.Bold
                            )
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = description,
                            style = MaterialTheme.typography.bodyMedium.copy(
                                color = Color.White.copy(alpha = 0.9f),
                                lineHeight = 18.sp,
                                fontSize = 13.sp
                            )
                        )
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                }

                if (isMandatory) {
                    Text(
                        text = "Esta atualização é necessária para continuar utilizando o aplicativo com estabilidade e novos recursos.",
                        modifier = Modifier.padding(bottom = 16.dp),
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = Color(0xFFFCA5A5),
                            textAlign = TextAlign.Center,
                            fontSize = 12.sp
                        )
                    )
                }

                // A download error stays on screen until the next update tap clears it.
                if (!downloadError.isNullOrBlank()) {
                    Text(
                        text = downloadError,
                        modifier = Modifier.padding(bottom = 12.dp),
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = Color(0xFFFCA5A5),
                            textAlign = TextAlign.Center,
                            fontSize = 12.sp
                        )
                    )
                }

                // While downloading, the progress bar replaces both buttons, so neither callback
                // can fire until the caller resets isDownloading.
                if (isDownloading) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        LinearProgressIndicator(
                            progress = { downloadProgress },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(8.dp)
                                .clip(RoundedCornerShape(4.dp)),
                            color = if (isMandatory) Color(0xFFEF4444) else Color(0xFF6366F1),
                            trackColor = Color.White.copy(alpha = 0.1f)
                        )
                        Spacer(modifier = Modifier.height(10.dp))
                        // Progress is a fraction from 0 to 1. toInt truncates, so 0.456 shows as
                        // 45%.
                        Text(
                            text = "Baixando atualização... ${(downloadProgress * 100).toInt()}%",
                            style = MaterialTheme.typography.labelMedium.copy(
                                color = Color.White.copy(alpha = 0.8f),
                                fontWeight = FontWeight.SemiBold
                            )
                        )
                    }
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // With no dismiss button, the weighted update button takes the full row
                        // width. Otherwise each button gets half of what is left after the 12dp
                        // gap.
                        if (!isMandatory) {
                            OutlinedButton(
                                onClick = onDismiss,
                                modifier = Modifier
                                    .weight(1f)
                                    .height(48.dp),
                                shape = RoundedCornerShape(24.dp),
                                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.3f)),
                                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White)
                            ) {
                                dismissButtonLabel()
                            }
                        }

                        Button(
                            onClick = onUpdate,
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp),
                            shape = RoundedCornerShape(24.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (isMandatory) Color(0xFFEF4444) else Color(0xFF6366F1),
                                contentColor = Color.White
                            )
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Download,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp)
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(
                                text = if (isMandatory) "Atualizar Agora" else "Atualizar",
                                style = MaterialTheme.typography.titleMedium.copy(
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 14.sp
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
