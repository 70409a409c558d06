package com.example.api

import com.squareup.moshi.JsonClass

/**
 * A null response fails. Rejection checks run before any positive flag, so one failure signal
 * outweighs every success signal.
 */
fun LoginResponse?.isStrictSuccess(): Boolean {
    if (this == null) return false
    // An explicit false in any flag rejects, even when another flag is true.
    if (success == false || auth == false || logged == false) return false
    
    // Verificação de campos de erro diretos
    if (!erro.isNullOrBlank() || !error.isNullOrBlank()) return false
    
    // Análise de texto para mensagens de rejeição
    val msg = (message ?: mensagem ?: "").lowercase().trim()
    // Substring match on lowercased text, so "Senha incorreta" or "Login failed" rejects. Accented
    // words match only in the accented spelling listed.
    if (msg.contains("incorret") || 
        msg.contains("inválid") || 
        msg.contains("invalid") || 
        msg.contains("não encontrad") || 
        msg.contains("nao encontrad") || 
        msg.contains("bloquead") || 
        msg.contains("erro") || 
        msg.contains("fail") || 
        msg.contains("denied") || 
        msg.contains("não existe") || 
        msg.contains("nao existe") || 
        msg.contains("sem permissão")) {
        return false
    }

    // Verificação explícita de status semânticos que indicam falha/expiração
    val stat = (status ?: status_code ?: "").lowercase().trim()
    // Exact match after trimming. status is used over status_code when both are present.
    when (stat) {
        "0", 
        "false", 
        "error", 
        "erro", 
        "fail", 
        "failed", 
        "disabled", 
        "bloqueado", 
        "unauthorized", 
        "401", 
        "404", 
        "expired", 
        "expirado", 
        "invalid", 
        "invalido", 
        "denied", 
        "limit_exceeded" -> return false
    }
    
    // Avaliação do corpo do servidor (Usuário ou Token válidos)
    val u = usuario ?: user ?: user_info ?: user_data
    val c = client
    
    val hasUserPayload = u != null || c != null
    // A token counts only if it is longer than 5 characters and is not the text "null".
    val hasCodeOrToken = !code.isNullOrBlank() || 
                         !clientCode.isNullOrBlank() || 
                         !pin.isNullOrBlank() || 
                         !codigo.isNullOrBlank() || 
                         !user_code.isNullOrBlank() || 
                         (!token.isNullOrBlank() && token != "null" && token.length > 5)

    // Flags alone never suffice: success=true with no user, client, code or token still fails.
    if (!hasUserPayload && !hasCodeOrToken) {
        return false
    }
    
    // Sucesso explícito por sinalizador ou status positivo
    val isExplicitSuccess = success == true || 
                            auth == true || 
                            logged == true || 
                            stat == "ativo" || 
                            stat == "active" || 
                            stat == "success" || 
                            stat == "ok"
                              
    if (isExplicitSuccess) return true
    
    // Sem sinalizadores explícitos, aceita apenas se nenhum deles foi enviado
    return success == null && auth == null && logged == null
}

@JsonClass(generateAdapter = true)
data class AppUpdateData(
    val id: Any? = null,
    val versao: String? = null,
    val version: String? = null,
    val version_code: Int? = null,
    val versionCode: Int? = null,
    val update_available: Boolean? = null,
    val has_update: Boolean? = null,
    val descricao: String? = null,
    val description: String? = null,
    val changelog: String? = null,
    val status: String? = null,
    val url_download: String? = null,
    val download_url: String? = null,
    val downloadUrl: String? = null,
    val urlDownload: String? = null,
    val apk_url: String? = null,
    val obrigatoria: Any? = null,
    val mandatory: Boolean? = null,
    val force_update: Boolean? = null,
    val forceUpdate: Boolean? = null,
    val min_supported_version: Any? = null,
    val minSupportedVersion: Any? = null,
    val data_publicacao: String? = null,
    val hospedado_vps: Boolean? = null
)
