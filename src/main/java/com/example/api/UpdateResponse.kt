package com.example.api

import com.squareup.moshi.JsonClass

/**
 * Every field is optional with a default, so payloads using any of these naming variants parse,
 * and missing keys fall back to null or false.
 */
@JsonClass(generateAdapter = true)
data class UpdateResponse(
    val success: Boolean = false,
    // Flags no topo
    val update_available: Boolean? = null,
    val has_update: Boolean? = null,
    // Campos de versão no topo (flat)
    val versao: String? = null,
    val version: String? = null,
    val version_code: Int? = null,
    val versionCode: Int? = null,
    val descricao: String? = null,
    val description: String? = null,
    val changelog: String? = null,
    val status: String? = null,
    // URLs de download (snake_case, camelCase e variantes)
    val url_download: String? = null,
    val download_url: String? = null,
    val downloadUrl: String? = null,
    val urlDownload: String? = null,
    val apk_url: String? = null,
    // Outros campos opcionais
    val obrigatoria: Any? = null,
    val mandatory: Boolean? = null,
    val force_update: Boolean? = null,
    val forceUpdate: Boolean? = null,
    val min_supported_version: Any? = null,
    val minSupportedVersion: Any? = null,
    val data_publicacao: String? = null,
    val hospedado_vps: Boolean? = null,
    // Array de dados (formato alternativo)
    val data: List<AppUpdateData>? = null
) {
    /**
     * Retorna o objeto AppUpdateData correspondente à versão disponível ou null se não houver atualização.
     * Suporta formatos achatados no topo (legado) e aninhados em data[].
     * Rejeita explicitamente se update_available=false no topo ou em data[].
     * Compara data[] por version_code e seleciona o mais recente.
     */
    fun toAppUpdateData(): AppUpdateData? {
        // Se explicitamente update_available=false ou has_update=false no topo, não há atualização
        if (update_available == false || has_update == false) return null

        // 1. Tentar formato com array data (formato aninhado - PREFERENCIAL)
        if (!data.isNullOrEmpty()) {
            // Rejeitar explicitamente items com update_available=false ou has_update=false
            val validItems = data.filter { item ->
                val updAvail = item.update_available
                // A null flag counts as accepted; only an explicit false drops the item.
                val hasUpd = item.has_update
                // Aceitar apenas se não for explicitamente false
                updAvail != false && hasUpd != false
            }
            
            // A non-empty data array whose items are all rejected returns null without falling
            // back to the top-level fields.
            if (validItems.isEmpty()) {
                // Todos os items foram rejeitados por update_available=false/has_update=false
                return null
            }
            
            // Selecionar o maior por version_code, depois por versão
            return validItems.maxWithOrNull { a, b ->
                val codeA = a.versionCode ?: a.version_code ?: 0
                // versionCode wins over version_code; with both null the code is 0, meaning
                // unknown.
                val codeB = b.versionCode ?: b.version_code ?: 0
                
                // Codes decide only when both are positive and differ. For example, 12 vs 0 or 5
                // vs 5 falls through to the version strings.
                if (codeA != codeB && codeA > 0 && codeB > 0) {
                    codeA.compareTo(codeB)
                } else {
                    // Se version_code igual ou inválido, usar comparação de versão string
                    when {
                        AppUpdateData.isNewerVersion(a.getResolvedVersion(), b.getResolvedVersion()) -> 1
                        // When neither string is newer the result is 0, and maxWithOrNull then
                        // keeps the earlier item.
                        AppUpdateData.isNewerVersion(b.getResolvedVersion(), a.getResolvedVersion()) -> -1
                        else -> 0
                    }
                }
            }
        }

        // 2. Fallback: Formato legado (achatado no topo) quando data é vazio/null
        if (version == null && versao == null && url_download == null && download_url == null && 
            urlDownload == null && downloadUrl == null && apk_url == null && 
            version_code == null && versionCode == null &&
            update_available != true && has_update != true && status != "ativo") {
            // Any single version, URL, code, true flag or status "ativo" is enough to build a
            // result from the top-level fields.
            return null
        }
        
        // Here the top-level flags can only be null or true, since an explicit false returned
        // earlier.
        return AppUpdateData(
            versao = this.versao,
            version = this.version,
            version_code = this.version_code,
            versionCode = this.versionCode,
            update_available = update_available,
            has_update = has_update,
            descricao = this.descricao,
            description = this.description,
            changelog = this.changelog,
            status = this.status,
            url_download = this.url_download,
            download_url = this.download_url,
            downloadUrl = this.downloadUrl,
            urlDownload = this.urlDownload,
            apk_url = this.apk_url,
            obrigatoria = obrigatoria,
            mandatory = mandatory,
            force_update = force_update,
            forceUpdate = forceUpdate,
            min_supported_version = min_supported_version,
            minSupportedVersion = minSupportedVersion,
            data_publicacao = data_publicacao,
            hospedado_vps = hospedado_vps
        )
    }
}
