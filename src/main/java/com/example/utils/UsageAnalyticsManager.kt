/*
 * Reports device presence and song playback to a backend while the user appears logged in, reading
 * identity from the "app_prefs" shared preferences. startHeartbeatLoop starts one IO coroutine
 * that calls sendHeartbeat every 40 seconds. sendHeartbeat builds one PingOnlineRequest, tries
 * three REST endpoints in order and then a form post, and passes any notifications from the
 * successful response to onNotificationsReceived. recordSongPlayback posts playback stats, which
 * can trigger a referral bonus, then records a play report through a similar fallback chain.
 * Network failures are logged or swallowed, never thrown to callers.
 */
package com.example.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.example.api.ApiClient
import com.example.api.GenericResponse
import com.example.api.NotificationData
import com.example.api.PingOnlineRequest
import com.example.api.PlaybackRecordRequest
import com.example.api.StatsPlaybackRequest
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

object UsageAnalyticsManager {
    private const val TAG = "UsageAnalyticsManager"
    /**
     * Set by startHeartbeatLoop and never reset in this object, so within a process the loop is
     * started at most once.
     */
    private var heartbeatJob: Job? = null

    /**
     * Called from sendHeartbeat inside withContext(Dispatchers.IO), so it runs on an IO thread,
     * and only with a non-empty list.
     */
    var onNotificationsReceived: ((List<NotificationData>) -> Unit)? = null

    private fun getDeviceId(context: Context): String {
        // When ANDROID_ID is null or blank, every call returns a new random UUID, so the id stays
        // the same within one request but differs between heartbeats and playback reports.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString()
    }

    private fun isUserLoggedIn(context: Context): Boolean {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        
        // Logout explícito bloqueia todo o monitoramento.
        val explicitlyLoggedOut = prefs.getBoolean("explicitly_logged_out", false)
        // An explicit logout overrides every stored credential checked below.
        if (explicitlyLoggedOut) return false
        
        val isLoggedInFlag = prefs.getBoolean("is_logged_in", false)
        val userCodigo = prefs.getString("user_codigo", null).let { !it.isNullOrBlank() }
        val userEmail = prefs.getString("user_email", null).let { !it.isNullOrBlank() }
        val userPassword = prefs.getString("user_password", null).let { !it.isNullOrBlank() }
        val authToken = prefs.getString("auth_token", null).let { !it.isNullOrBlank() }
        val userLicenseKey = prefs.getString("user_license_key", null).let { !it.isNullOrBlank() }
        
        // Any one signal is enough: a leftover auth_token with is_logged_in false still counts as
        // logged in.
        return isLoggedInFlag || userCodigo || userEmail || userPassword || authToken || userLicenseKey
    }
    
    private fun getCodigo(context: Context): String? {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // Takes the first non-null of the three keys; a stored empty user_codigo is returned as
        // is, because ?: only skips null.
        return prefs.getString("user_codigo", null) ?: prefs.getString("user_password", null) ?: prefs.getString("user_license_key", null)
    }

    fun startHeartbeatLoop(context: Context) {
        // Later calls return at once while a job exists, even if that job has been cancelled.
        if (heartbeatJob != null) return
        heartbeatJob = CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                try {
                    // Login is checked again on each pass, so a logout pauses pings without ending
                    // the loop, and pings resume within 40 seconds after logging back in.
                    if (isUserLoggedIn(context)) {
                        sendHeartbeat(context)
                    }
                } catch (e: Exception) {
                    // Catching here keeps one failed pass from ending the loop.
                    Log.d(TAG, "Heartbeat loop exception: ${e.message}")
                }
                // The delay sits outside the try, so a cancellation raised while waiting ends the
                // loop instead of being caught and logged.
                delay(40_000) // Envia ping a cada 40 segundos
            }
        }
    }

    suspend fun sendHeartbeat(
        context: Context,
        status: String = "online",
        currentSongId: String? = null,
        currentSongTitle: String? = null
    ) {
        // Checked here as well as in the loop, so direct callers also respect logout.
        if (!isUserLoggedIn(context)) {
            Log.d(TAG, "Usuário deslogado explicitamente. Ping ignorado.")
            return
        }
        
        withContext(Dispatchers.IO) {
            try {
                val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                val email = prefs.getString("user_email", null)
                val name = prefs.getString("user_name", null)
                val codigo = getCodigo(context)
                val deviceId = getDeviceId(context)

                var version = "1.0"
                try {
                    val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    // Falls back to "1.0" when versionName is null or the package lookup throws.
                    version = pInfo.versionName ?: "1.0"
                } catch (e: Exception) {}

                // trim drops the joining space when MANUFACTURER or MODEL is empty.
                val deviceModelStr = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
                
                val manufacturerStr = Build.MANUFACTURER
                val osVersionStr = android.os.Build.VERSION.RELEASE

                // Each paired field (mac and mac_address, version and versao_app, email and
                // client_email, and so on) carries the same value.
                val req = PingOnlineRequest(
                    mac_address = deviceId,
                    mac = deviceId,
                    versao_app = version,
                    version = version,
                    codigo = codigo,
                    email = email,
                    client_email = email,
                    client_name = name,
                    nome = name,
                    status = status,
                    status_app = status,
                    song_id = currentSongId,
                    musica_atual = currentSongTitle,
                    song_title = currentSongTitle,
                    model = deviceModelStr,
                    fabricante = manufacturerStr,
                    versao_android = osVersionStr
                )

                // Tenta a sincronização em cascata e com fallback rápido por Form Post direto
                var successResponse: Response<GenericResponse>? = null

                // 1) POST /api/devices/heartbeat
                try {
                    val resp1 = ApiClient.apiService.deviceHeartbeat(req)
                    if (resp1.isSuccessful) successResponse = resp1
                } catch (e: Exception) { Log.d(TAG, "POST /api/devices/heartbeat erro: ${e.message}") }

                // 2) POST /api/devices/heartbeat.php
                if (successResponse == null || !successResponse.isSuccessful) {
                    try {
                        val resp2 = ApiClient.apiService.deviceHeartbeatPhp(req)
                        if (resp2.isSuccessful) successResponse = resp2
                    } catch (e: Exception) { Log.d(TAG, "POST /api/devices/heartbeat.php erro: ${e.message}") }
                }

                // 3) POST /api/db/clientes/ping.php
                if (successResponse == null || !successResponse.isSuccessful) {
                    try {
                        val resp3 = ApiClient.apiService.pingOnline(req)
                        if (resp3.isSuccessful) successResponse = resp3
                    } catch (e: Exception) { Log.d(TAG, "POST /api/db/clientes/ping.php erro: ${e.message}") }
                }

                // 4) Form Post direto se nenhum conseguiu da API REST
                if (successResponse == null || !successResponse.isSuccessful) {
                    try {
                        // Null fields become empty strings because the map holds non-null values;
                        // song data is not sent in this fallback.
                        val formMap = mapOf(
                            "mac" to deviceId,
                            "device_id" to deviceId,
                            "codigo" to (codigo ?: ""),
                            "code" to (codigo ?: ""),
                            "email" to (email ?: ""),
                            "nome" to (name ?: ""),
                            "status" to status,
                            "versao_app" to version
                        )
                        // Its result is not kept, so successResponse stays null after this step
                        // whether the post works or not.
                        ApiClient.postFormDirect("api/devices/heartbeat.php", formMap)
                    } catch (e: Exception) {}
                }

                // Prints "ok" whenever no REST call succeeded, even if the form post failed too.
                Log.d(TAG, "Heartbeat status response: ${successResponse?.code() ?: "ok"}")

                val responseBody = successResponse?.body()
                // avisos is used only when notifications is null; an empty notifications list is
                // not replaced by it.
                val incomingNotifications = responseBody?.notifications ?: responseBody?.avisos

                // With no successful REST response, the body is null and no callback is made.
                if (!incomingNotifications.isNullOrEmpty()) {
                    onNotificationsReceived?.invoke(incomingNotifications)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao enviar heartbeat: ${e.message}")
            }
        }
    }

    /**
     * Registra a reprodução de uma música no backend.
     */
    suspend fun recordSongPlayback(
        context: Context,
        songId: String,
        title: String?,
        artist: String?,
        durationSeconds: Int?,
        timeListenedSeconds: Int?,
        completed: Boolean = false
    ) {
        // Returns silently when logged out, with no log line, unlike sendHeartbeat.
        if (!isUserLoggedIn(context)) return
        withContext(Dispatchers.IO) {
            try {
                val codigo = getCodigo(context)
                val deviceId = getDeviceId(context)
                // Null duration becomes 180 and null listened time becomes the duration, e.g. both
                // null gives 180 and 180.
                val dSec = durationSeconds ?: 180
                val lSec = timeListenedSeconds ?: dSec

                // ─── 1) Registrar Play & Verificar Bônus Automático no Primeiro Playback ───
                val statsReq = StatsPlaybackRequest(
                    song_id = songId,
                    duracao_segundos = dSec,
                    tempo_ouvido_segundos = lSec,
                    mac = deviceId,
                    code = codigo
                )
                try {
                    // Tentar antigo alias registerSongsPlay como fallback
                    var respStats = ApiClient.apiService.registerStatsPlayback(statsReq)
                    // The alias is tried only after a non-2xx reply; if the first call throws,
                    // control goes to the catch and neither the alias nor the bonus check runs.
                    if (!respStats.isSuccessful) {
                        respStats = ApiClient.apiService.registerSongsPlay(statsReq)
                    }
                    if (respStats.isSuccessful) {
                        val statsBody = respStats.body()
                        // Comparing with true treats a missing body, data or flag as no bonus.
                        if (statsBody?.data?.bonus_aplicado == true) {
                            Log.i(TAG, "🎉 Bônus de indicação ativado no primeiro playback!")
                            ReferralManager.triggerBonus(context, statsBody?.data?.bonus_detalhes)
                        }
                    }
                } catch (e: Exception) {
                    Log.d(TAG, "POST /api/stats/playback erro: ${e.message}")
                }

                // ─── 2) Registrar Relatórios de Execuções Complementares em Cascata ───
                val req = PlaybackRecordRequest(
                    mac = deviceId,
                    codigo = codigo,
                    song_id = songId,
                    titulo = title,
                    artista = artist,
                    duracao_segundos = durationSeconds,
                    tempo_ouvido_segundos = timeListenedSeconds,
                    concluida = completed
                )

                // Same cascade as the heartbeat: each later step runs only while no earlier one
                // returned a 2xx.
                var recordSuccess = false
                try {
                    val response = ApiClient.apiService.recordPlayback(req)
                    if (response.isSuccessful) recordSuccess = true
                } catch (e: Exception) { Log.d(TAG, "POST recordPlayback error: ${e.message}") }

                if (!recordSuccess) {
                    try {
                        val responseDb = ApiClient.apiService.recordPlaybackDb(req)
                        if (responseDb.isSuccessful) recordSuccess = true
                    } catch (e: Exception) { Log.d(TAG, "POST recordPlaybackDb error: ${e.message}") }
                }

                if (!recordSuccess) {
                    try {
                        // concluida is sent as "1" or "0", and null text fields as empty strings.
                        val formMap = mapOf(
                            "mac" to deviceId,
                            "device_id" to deviceId,
                            "codigo" to (codigo ?: ""),
                            "code" to (codigo ?: ""),
                            "song_id" to songId,
                            "titulo" to (title ?: ""),
                            "artista" to (artist ?: ""),
                            "duracao_segundos" to dSec.toString(),
                            "tempo_ouvido_segundos" to lSec.toString(),
                            "concluida" to (if (completed) "1" else "0")
                        )
                        // The outcome is ignored and any exception is swallowed without logging.
                        ApiClient.postFormDirect("api/relatorio_reproducao.php", formMap)
                    } catch (e: Exception) {}
                }
            } catch (e: Exception) {
                // Catches failures outside the inner tries, such as building the request objects.
                Log.e(TAG, "Erro ao registrar reprodução: ${e.message}")
            }
        }
    }
}
