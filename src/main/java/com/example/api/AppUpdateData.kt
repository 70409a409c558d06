package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppUpdateData(
    val id: Any? = null,
    
    // Identificador da versão (ex: "1.0.0", "v2.1.0")
    val versao: String? = null,
    val version: String? = null,
    
    // Código inteiro de compilação comparativo
    val version_code: Int? = null,
    val versionCode: Int? = null,
    
    // Sinalizações booleanas de atualização (opcional)
    val update_available: Boolean? = null,
    val has_update: Boolean? = null,
    
    // Changelog ou descrição da atualização
    val descricao: String? = null,
    val description: String? = null,
    val changelog: String? = null,
    
    // Outros campos de estado / revisão
    val status: String? = null,
    
    // Chaves possíveis para a URL de download do APK
    val url_download: String? = null,
    val download_url: String? = null,
    val downloadUrl: String? = null,
    val urlDownload: String? = null,
    val apk_url: String? = null,

    // Sinalizadores de bloqueio obrigatório
    val obrigatoria: Any? = null, // Pode ser Boolean (true), Int (1), Double (1.0) ou String ("1", "true")
    val mandatory: Boolean? = null,
    val force_update: Boolean? = null,
    val forceUpdate: Boolean? = null,
    
    // Versão mínima suportada
    val min_supported_version: Any? = null,
    val minSupportedVersion: Any? = null,
    
    // Data de publicação / hospedagem
    val data_publicacao: String? = null,
    val hospedado_vps: Boolean? = null
) {
    /**
     * Resolve a versão limpa removendo o prefixo 'v' se houver e evitando nulidades.
     */
    fun getResolvedVersion(): String {
        // version wins over versao; blank values count as absent.
        val verCandidate = version?.takeIf { it.isNotBlank() }
            ?: versao?.takeIf { it.isNotBlank() }
            ?: "1.0.0"
        return cleanVersionString(verCandidate)
    }

    /**
     * Resolve o código de compilação numérica de maneira determinística:
     * 1. Tenta resolver pelos campos explícitos do servidor (versionCode ou version_code)
     * 2. Tenta convertê-lo mapeando segmentos da string semântica da versão (ex: 1.2.3 -> 10203)
     */
    fun getResolvedVersionCode(): Int {
        val serverCode = versionCode ?: version_code
        // Zero or negative server codes are treated as absent.
        if (serverCode != null && serverCode > 0) {
            return serverCode
        }
        // Converte os segmentos numéricos da versão em um código inteiro
        val ver = getResolvedVersion()
        val segments = ver.split(".", "-", "_")
            .mapNotNull { it.trim().toIntOrNull() }
            
        // The first three segments (missing ones are 0) are folded in base 100, as the installed
        // codes are: "3.0" gives 30000 and "3.0.1" gives 30001.
        return if (segments.isNotEmpty()) {
            var resultCode = 0
            (segments + listOf(0, 0)).take(3).forEach { segValue ->
                resultCode = resultCode * 100 + segValue
            }
            resultCode
        } else {
            // Used when the version has no numeric segment at all.
            100
        }
    }

    /**
     * Resolve a descrição do update amigável de forma segura.
     */
    fun getResolvedDescription(): String {
        return changelog?.takeIf { it.isNotBlank() }
            ?: description?.takeIf { it.isNotBlank() }
            ?: descricao?.takeIf { it.isNotBlank() }
            ?: "Novas funções de reprodução, equalizador e sincronização instantânea."
    }

    /**
     * Consolida e encontra a URL do OTA de forma segura e dinâmica em todas as chaves possíveis.
     */
    fun getResolvedDownloadUrl(): String {
        // Priority follows this list, not the declaration order.
        val rawUrl = listOf(download_url, urlDownload, url_download, downloadUrl, apk_url)
            .firstOrNull { !it.isNullOrBlank() }
        
        return if (rawUrl != null) {
            // Anything not starting with "http" (which also covers "https") is treated as a
            // relative path.
            if (rawUrl.startsWith("http")) rawUrl else "${ServerEndpoints.computeBaseUrl()}${rawUrl.trimStart('/')}"
        } else {
            "${ServerEndpoints.computeBaseUrl()}api/downloads/latest.apk"
        }
    }

    /**
     * Resolve se o aplicativo deve ser obrigado a atualizar (bloqueio forçado),
     * utilizando tanto campos explícitos quanto a versão mínima suportada.
     */
    fun isMandatoryUpdate(currentAppVersion: String? = null): Boolean {
        // Explicit boolean flags from any common keys
        if (force_update == true || forceUpdate == true || mandatory == true) {
            return true
        }
        
        // Check mandatory flag as booleans, doubles, strings, ints
        val obrigatoriaValue = obrigatoria
        // Moshi decodes a JSON number into an Any field as a Double, so a JSON 1 arrives as 1.0;
        // string values match only "1" or "true" exactly.
        if (obrigatoriaValue == true || obrigatoriaValue == 1 || obrigatoriaValue == "1" || obrigatoriaValue == 1.0 || obrigatoriaValue == "true") {
            return true
        }

        // Compare minimum supported version as fallback
        val minSupportedRaw = minSupportedVersion ?: min_supported_version
        // A numeric minimum version becomes its Double text, e.g. 2 gives "2.0", which
        // isNewerVersion reads as segments [2, 0].
        val minVerStr = minSupportedRaw?.toString()
        // Without the current app version the minimum-version check is skipped entirely.
        if (!minVerStr.isNullOrBlank() && !currentAppVersion.isNullOrBlank()) {
            if (isNewerVersion(minVerStr, currentAppVersion)) {
                return true
            }
        }

        return false
    }

    companion object {
        fun cleanVersionString(v: String?): String {
            if (v.isNullOrBlank()) return "0.0.0"
            var cleaned = v.trim()
            // Only one leading "v" or "V" is removed.
            if (cleaned.startsWith("v", ignoreCase = true)) {
                cleaned = cleaned.substring(1).trim()
            }
            return cleaned
        }

        /**
         * Determina de maneira resiliente se uma versão nova deve ser consolidada sobre a versão atual.
         * Suporta preenchimento de zeros (1.0.7 == 1.0.7.0), prefixos "v" e segmentos não numéricos ignorados.
         */
        fun isNewerVersion(newVer: String, currentVer: String): Boolean {
            // Non-numeric segments are dropped before comparison, so "1.0-beta.2" compares as [1,
            // 0, 2].
            val v1Parts = cleanVersionString(newVer).split(".", "-", "_").mapNotNull { it.trim().toIntOrNull() }
            val v2Parts = cleanVersionString(currentVer).split(".", "-", "_").mapNotNull { it.trim().toIntOrNull() }

            val maxLen = maxOf(v1Parts.size, v2Parts.size)
            for (i in 0 until maxLen) {
                val p1 = if (i < v1Parts.size) v1Parts[i] else 0
                val p2 = if (i < v2Parts.size) v2Parts[i] else 0
                if (p1 > p2) return true
                if (p1 < p2) return false
            }
            // Equal versions return false, so a version equal to the minimum does not force an
            // update.
            return false
        }
    }

}
