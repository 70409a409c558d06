package com.example.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.example.api.AppUpdateData
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Downloads the APK update from the given URL and opens the system installer.
 *
 * 1. Streams the file content directly to the app-specific external downloads directory.
 * 2. Emits download progress updates via [downloadProgressUpdateState].
 * 3. Updates [SharedPreferences] version entries upon success.
 * 4. Triggers an [Intent.ACTION_VIEW] intent using a [FileProvider] URI.
 *
 * If the server refuses the download, the download URL is opened instead; a network error ends
 * the download with its message in [downloadErrorState].
 *
 * [invoke] executes the download and installation request.
 *
 * @param request The built download request.
 * @param context Android context for opening system installer intent and file storage.
 * @param downloadUrl The target APK download URL.
 * @param isDownloadingUpdateState Reactive state of downloading operation.
 * @param downloadProgressUpdateState Reactive state of download progress.
 * @param prefs SharedPreferences to persist versions after successful download.
 * @param updateItem The update data payload metadata.
 * @param downloadErrorState Reactive state of the download's error text.
 */
internal class DownloadUpdateAction(
    private val request: Request,
    private val context: Context,
    private val downloadUrl: String,
    private val isDownloadingUpdateState: MutableState<Boolean>,
    private val downloadProgressUpdateState: MutableState<Float>,
    private val prefs: android.content.SharedPreferences,
    private val updateItem: AppUpdateData,
    private val downloadErrorState: MutableState<String?>,
) {
    suspend operator fun invoke() {
        try {
            download()
        } catch (e: java.io.IOException) {
            withContext(Dispatchers.Main) {
                setIsDownloadingUpdate(isDownloadingUpdateState, false)
                downloadErrorState.value = "Falha no download: ${e.message}"
            }
        }
    }

    private suspend fun download() {
        val downloadClient = okhttp3.OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build()

        val response = downloadClient.newCall(request).execute()
        if (response.isSuccessful && response.body != null) {
            val body = response.body!!
            val totalBytes = body.contentLength()
            val inputStream = body.byteStream()
            val outputFile = java.io.File(
                context.getExternalFilesDir(
                    android.os.Environment.DIRECTORY_DOWNLOADS
                ),
                "upmusic-latest.apk",
            )
            val outputStream = java.io.FileOutputStream(outputFile)

            try {
                val buffer = ByteArray(8192)
                var bytesRead: Int
                var totalBytesRead: Long = 0
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead
                    if (totalBytes > 0) {
                        val progress = (totalBytesRead.toFloat() / totalBytes.toFloat())
                        withContext(Dispatchers.Main) {
                            setDownloadProgress(downloadProgressUpdateState, progress)
                        }
                    }
                }
                outputStream.flush()
            } finally {
                outputStream.close()
                inputStream.close()
            }

            withContext(Dispatchers.Main) {
                setIsDownloadingUpdate(isDownloadingUpdateState, false)
                // Marca a versão como instalada antes de iniciar o instalador.
                prefs.edit()
                    .putString("installed_version", updateItem.getResolvedVersion())
                    .putInt(
                        "installed_version_code",
                        updateItem.version_code ?: updateItem.getResolvedVersionCode(),
                    )
                    .putString("current_version", updateItem.getResolvedVersion())
                    .putString(
                        "dismissed_version",
                        updateItem.getResolvedVersion(),
                    )
                    .apply()

                try {
                    val apkUri = androidx.core.content.FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.fileprovider",
                        outputFile,
                    )
                    val installIntent = android.content.Intent(
                        android.content.Intent.ACTION_VIEW
                    ).apply {
                        setDataAndType(
                            apkUri,
                            "application/vnd.android.package-archive",
                        )
                        flags =
                            android.content.Intent.FLAG_ACTIVITY_NEW_TASK or
                                android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
                    }
                    context.startActivity(installIntent)
                } catch (_: Exception) {
                    try {
                        val pendingIntent =
                            android.content.Intent(
                                android.content.Intent.ACTION_VIEW,
                                android.net.Uri.parse(downloadUrl),
                            ).apply {
                                flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                        context.startActivity(pendingIntent)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        } else {
            response.close()
            withContext(Dispatchers.Main) {
                setIsDownloadingUpdate(isDownloadingUpdateState, false)
                try {
                    val intent = android.content.Intent(
                        android.content.Intent.ACTION_VIEW,
                        android.net.Uri.parse(downloadUrl),
                    ).apply {
                        flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    context.startActivity(intent)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }
}
