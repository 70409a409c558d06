package com.example.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import coil.Coil
import com.example.api.ApiClient
import com.example.api.TokenAuthenticator
import com.example.data.repository.MusicCatalogRepository
import com.example.ui.OfflineMusicManager
import com.example.ui.PlayerViewModel
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Gerenciador Global de Bloqueios de Conta e Expiração de Plano.
 */
object AccountBlockManager {
    private const val TAG = "AccountBlockManager"

    // WeakReference for active PlayerViewModel to stop playback instantly
    private var activePlayerViewModelRef: WeakReference<PlayerViewModel>? = null

    /**
     * Keeps a single view model; a new registration replaces the previous one.
     */
    fun registerPlayerViewModel(playerViewModel: PlayerViewModel) {
        activePlayerViewModelRef = WeakReference(playerViewModel)
    }

    // Observable account block status
    private val _isAccountBlocked = MutableStateFlow(false)
    val isAccountBlocked: StateFlow<Boolean> = _isAccountBlocked.asStateFlow()

    // Individual/Plan expiration status
    private val _isPlanExpired = MutableStateFlow(false)
    val isPlanExpired: StateFlow<Boolean> = _isPlanExpired.asStateFlow()

    // Optional message to display (default or server returned)
    private val _blockedMessage = MutableStateFlow("Sua conta foi bloqueada. Entre em contato com o suporte.")
    val blockedMessage: StateFlow<String> = _blockedMessage.asStateFlow()

    private val _expiredMessage = MutableStateFlow("Seu plano expirou. Ative um plano para continuar ouvindo.")
    val expiredMessage: StateFlow<String> = _expiredMessage.asStateFlow()

    /**
     * Only raises flags that were persisted as true; the flows already default to false. Call this
     * before the UI reads the flows.
     */
    fun init(context: Context) {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val blocked = prefs.getBoolean("is_account_blocked", false)
        if (blocked) {
            _isAccountBlocked.value = true
            _blockedMessage.value = prefs.getString("blocked_error_msg", null) ?: "Sua conta foi bloqueada. Entre em contato com o suporte."
        }

        val expired = prefs.getBoolean("is_plan_expired", false)
        if (expired) {
            _isPlanExpired.value = true
            _expiredMessage.value = prefs.getString("expired_error_msg", null) ?: "Seu plano expirou. Ative um plano para continuar ouvindo."
        }
    }

    /**
     * Ativa o modo de bloqueio, derruba o player e limpa o cache.
     */
    fun handleAccountBlocked(context: Context, errorMsg: String? = null) {
        // Null or blank text falls back to the default message.
        val msg = errorMsg?.takeIf { it.isNotBlank() } ?: "Sua conta foi bloqueada. Entre em contato com o suporte."
        Log.w(TAG, "🚨 Conta bloqueada detectada: $msg. Interrompendo reprodução e limpando cache...")
        
        // Atualiza estado Reativo para interrupção imediata global
        _isAccountBlocked.value = true
        _blockedMessage.value = msg

        // Persiste estado para que a conta continue bloqueada ao reiniciar o app
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // Blocking also removes the stored token, so a restart starts logged out and blocked.
        prefs.edit()
            .putBoolean("is_account_blocked", true)
            .putString("blocked_error_msg", msg)
            .remove("auth_token")
            .apply()

        // Limpa o token em memória
        ApiClient.authToken = null

        // Pausa e para o player imediatamente
        stopPlayback()

        // Remove músicas, playlists, capas e caches locais (incluindo catálogo cacheado)
        clearAllLocalCache(context)
    }

    /**
     * Ativa o modo de plano expirado e derruba a reprodução, mas preserva as músicas baixadas offline!
     */
    fun handlePlanExpired(context: Context, errorMsg: String? = null) {
        val msg = errorMsg?.takeIf { it.isNotBlank() } ?: "Seu plano expirou. Ative um plano para continuar ouvindo."
        Log.w(TAG, "⏳ Plano vencido detectado: $msg. Interrompendo reprodução...")

        // Atualiza estado Reativo para interrupção imediata global
        _isPlanExpired.value = true
        _expiredMessage.value = msg

        // Persiste estado para que a conta continue vencida ao reiniciar o app
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        prefs.edit()
            .putBoolean("is_plan_expired", true)
            .putString("expired_error_msg", msg)
            .putInt("dias_restantes", 0)
            .apply()

        // Pausa e para o player imediatamente
        stopPlayback()
    }

    /**
     * Ativa o modo de sessão expirada (401) global para interrupção imediata.
     */
    fun handleSessionExpired(context: Context, errorMsg: String? = null) {
        val msg = errorMsg?.takeIf { it.isNotBlank() } ?: "Sessão expirada, faça login novamente"
        Log.w(TAG, "🔒 Sessão expirada (HTTP 401): $msg")

        // Marcar flags diretamente no SharedPreferences
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        prefs.edit()
            .putBoolean("is_logged_in", false)
            .putBoolean("explicitly_logged_out", true)
            .putString("login_error_msg", msg)
            .remove("auth_token")
            .remove("token")
            .apply()

        // Limpa o token em memória
        ApiClient.authToken = null
        stopPlayback()

        // Posted to the main looper because this can be called from a background coroutine.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Reseta o estado de "plano expirado".
     */
    fun resetPlanExpired(context: Context) {
        _isPlanExpired.value = false
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // Only the expiry state is reset; a block stays.
        prefs.edit().putBoolean("is_plan_expired", false).remove("expired_error_msg").apply()
    }

    /**
     * Posted to the main looper, so the player stops after the caller returns. An unregistered or
     * collected view model means nothing is stopped.
     */
    private fun stopPlayback() {
        // Executar no Main Thread para operar com seguranca no Player
        Handler(Looper.getMainLooper()).post {
            try {
                // Pausa e interrompe o player
                activePlayerViewModelRef?.get()?.pause()
                activePlayerViewModelRef?.get()?.stop()
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao parar player", e)
            }
        }
    }

    /**
     * Apaga todas as músicas, downloads, playlists oflines e cache de capas da memória e disco.
     */
    fun clearAllLocalCache(context: Context) {
        // Runs on a new scope not tied to any lifecycle, so this returns at once. One try covers
        // every step, so a failure skips the steps after it.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Limpar músicas e playlists do repositório
                val repository = MusicCatalogRepository.getInstance(context)
                repository.clearAndSaveSongs(emptyList())
                repository.clearAndSavePlaylists(emptyList())

                // Limpar arquivos de cache em disco
                listOf(context.filesDir, context.cacheDir).forEach { baseDir ->
                    File(baseDir, "catalog_cache.json").delete()
                    // Temporary files are removed too, in both filesDir and cacheDir.
                    File(baseDir, "catalog_cache.json.tmp").delete()
                    File(baseDir, "playlists_cache.json").delete()
                    File(baseDir, "playlists_cache.json.tmp").delete()
                }

                // Limpar o gerenciador de músicas baixadas (downloads)
                OfflineMusicManager.getInstance(context).clearAllDownloads()

                // Limpar o cache de imagens do Coil
                Coil.imageLoader(context).diskCache?.clear()
                Coil.imageLoader(context).memoryCache?.clear()

                Log.i(TAG, "✅ Todo o cache local de músicas e capas foi apagado com sucesso.")
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao limpar cache local", e)
            }
        }
    }

    /**
     * Função para executar a checagem oficial de status via API (/api/check-status.php).
     * Retorna true se estiver tudo ok, e false caso tenha sido bloqueado ou expirado, executando o bloqueio.
     */
    suspend fun checkStatusOnServer(context: Context, playerViewModel: PlayerViewModel? = null): Boolean {
        if (playerViewModel != null) {
            // Registering here lets a block or expiry found by this check stop that player.
            registerPlayerViewModel(playerViewModel)
        }
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        
        // Instrumentar log antes de buscar token
        val resolvedToken = ApiClient.getResolvedToken()
        // With no token the status check is skipped and the result counts as allowed.
        if (resolvedToken.isNullOrBlank()) {
            Log.d("SYNC", "Sem token disponível para /api/check-status.php, prosseguindo com catálogo")
            return true
        }
        
        Log.d("SYNC", "Iniciando request para: /api/check-status.php (token disponível)")
        try {
            // Adds the prefix only when it is missing. The match ignores case, so a token starting
            // with "bearer " is sent unchanged.
            val tokenToUse = if (resolvedToken.startsWith("Bearer ", ignoreCase = true)) resolvedToken else "Bearer $resolvedToken"
            val response = ApiClient.apiService.checkStatus(tokenToUse)
            Log.d("SYNC", "Resposta de /api/check-status.php: HTTP ${response.code()}")
            if (response.code() == 403) {
                val errorBody = response.errorBody()?.string() ?: ""
                // Matches the raw text, so only the compact forms `"expired":true` or
                // `"status":"vencido"` count. A space after the colon or another spelling will not
                // match.
                val isExpired = errorBody.contains("\"expired\":true") || errorBody.contains("\"status\":\"vencido\"")
                val isBlocked = errorBody.contains("\"blocked\":true") || errorBody.contains("\"status\":\"bloqueado\"")

                // In a 403, expired is checked before blocked. A body carrying both flags takes
                // the plan-expired path and keeps offline downloads.
                if (isExpired) {
                    val msg = extractJsonMessage(errorBody) ?: "Seu plano expirou. Ative um plano para continuar ouvindo."
                    handlePlanExpired(context, msg)
                } else {
                    // Any 403 not marked as expired is treated as a block, even without a blocked
                    // flag. The fallback text tells the two cases apart.
                    val msg = extractJsonMessage(errorBody) ?: (if (isBlocked) "Conta bloqueada pelo administrador" else "Acesso negado")
                    handleAccountBlocked(context, msg)
                }
                return false
            }
            if (response.code() == 401) {
                val newToken = TokenAuthenticator.renewToken(context)
                if (newToken.isNullOrBlank()) {
                    handleSessionExpired(context, "Sessão expirada, faça login novamente")
                    return false
                }
                // After a successful renewal this returns true without asking for the status
                // again. The next check uses the new token.
                return true
            }
            if (response.isSuccessful) {
                val body = response.body()
                // In a successful response, blocked is checked before expired, so a body with both
                // flags blocks the account and clears the cache.
                if (body?.blocked == true || body?.status?.lowercase() == "bloqueado") {
                    val msg = body?.error ?: body?.message
                    handleAccountBlocked(context, msg)
                    return false
                } else if (body?.expired == true || body?.status?.lowercase() == "vencido") {
                    val msg = body?.error ?: body?.message
                    handlePlanExpired(context, msg)
                    return false
                } else if (body?.success == true) {
                    // Tudo normal – atualizar SharedPreferences se necessário
                    _isAccountBlocked.value = false
                    _isPlanExpired.value = false
                    prefs.edit()
                        .putBoolean("is_account_blocked", false)
                        .putBoolean("is_plan_expired", false)
                        .remove("blocked_error_msg")
                        .remove("expired_error_msg")
                        .apply()
                    // Salvar dias restantes se disponível
                    if (body?.dias_restantes != null) {
                        // Written only when the server sends it. Otherwise the last stored value
                        // stays.
                        prefs.edit().putInt("dias_restantes", body.dias_restantes!!).apply()
                    }
                    return true
                }
                // A 2xx body that is neither blocked, expired nor success returns true and leaves
                // the persisted flags as they were.
                return true
            }
            // Demais falhas HTTP (ex.: 500, 502) seguem normalmente
            return true
        } catch (e: Exception) {
            // Tratando falhas de rede, segue o catálogo mesmo assim
            Log.d("AccountBlockManager", "Erro na checagem de status: ${e.message}")
            // Network or parsing failures, like non-403/401 error codes, return true so the
            // catalog still loads.
            return true
        }
    }

    // Função auxiliar para extrair a mensagem do JSON de forma segura
    private fun extractJsonMessage(jsonStr: String): String? {
        return try {
            val jsonObj = JSONObject(jsonStr)
            // optString gives "" for a missing key, so blank counts as absent. "error" wins over
            // "message". Text that is not JSON yields null.
            jsonObj.optString("error").takeIf { it.isNotBlank() } ?: jsonObj.optString("message").takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Limpa todas as flags de bloqueio e dados de usuário salvos nas SharedPreferences.
     */
    fun unblockAndLogout(context: Context) {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        prefs.edit()
            .putBoolean("is_logged_in", false)
            .putBoolean("is_account_blocked", false)
            .putBoolean("is_plan_expired", false)
            .putBoolean("first_sync_completed", false)
            .putBoolean("explicitly_logged_out", true)
            .remove("auth_token")
            .remove("user_name")
            .remove("user_codigo")
            .remove("blocked_error_msg")
            .remove("expired_error_msg")
            .apply()

        ApiClient.authToken = null

        // Reset after the prefs edit. Playback is stopped before the cache is cleared.
        _isAccountBlocked.value = false
        _isPlanExpired.value = false

        // Para o player + limpa o cache antes de deslogar
        stopPlayback()
        clearAllLocalCache(context)
    }
    
    // Alias de unblockAndLogout
    fun logoutAndClear(context: Context) {
        unblockAndLogout(context)
    }
}
