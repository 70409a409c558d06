// Stand-in for the app's HTTP backend, for tests and the start command (not the real server).
package stubserver

import com.example.BuildConfig
import java.time.LocalDate

/** The version the stand-in offers: one step above the app's own. */
private val LATEST_VERSION = "${BuildConfig.VERSION_NAME}.1"
private val LATEST_CODE = BuildConfig.VERSION_CODE + 1

/** Where its APK (a placeholder file, stubs/data/app-update.apk) is served. */
private const val APK_PATH = "api/downloads/latest.apk"

internal fun updateRoutes() =
    on(
        "GET", "api/app/check-update", "api/appUpdates/check", "api/admin/app-update", "api/appUpdates/check.php",
        "api/app-updates/check", "api/db/update/check", "api/db/appUpdates", "api/db/appUpdates/index.php",
        "api/db/appUpdates/check", "api/app_update.php", "api/app-update.php", handle = ::latestUpdate
    ) + on("GET", APK_PATH) { Reply(200, emptyMap<String, Any?>(), file = dataFile("app-update.apk")) }

/** The latest optional update, or none for an app that says it is on that version already. */
private fun latestUpdate(c: Call): Reply {
    if (c.param("current_version", "version") == LATEST_VERSION) {
        return Reply(200, mapOf("success" to true, "update_available" to false, "has_update" to false))
    }
    val update = mapOf(
        "id" to 1, "version" to LATEST_VERSION, "versao" to LATEST_VERSION, "version_code" to LATEST_CODE,
        "descricao" to "Correções de estabilidade e melhorias no player.", "url_download" to APK_PATH,
        "obrigatoria" to false, "data_publicacao" to LocalDate.now().toString()
    )
    return Reply(200, mapOf("success" to true, "update_available" to true, "has_update" to true, "data" to listOf(update)))
}
