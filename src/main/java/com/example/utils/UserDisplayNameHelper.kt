package com.example.utils

object UserDisplayNameHelper {

    /**
     * Verifica se o nome fornecido é um nome genérico de fallback ou um identificador de sistema/máquina.
     */
    fun isInvalidOrMachineName(name: String?): Boolean {
        if (name.isNullOrBlank()) return true
        val trimmed = name.trim()
        val lower = trimmed.lowercase()

        // 1. Palavras genéricas de fallback banidas
        val bannedNames = listOf(
            "usuario",
            "usuário",
            "user",
            "cliente",
            "cliente up music teste",
            "cliente google",
            "ouvinte up music",
            "dispositivo android",
            "undefined",
            "null"
        )
        if (bannedNames.any { lower == it }) return true

        // 2. Prefixos de identificadores gerados automaticamente
        val bannedPrefixes = listOf(
            "device_",
            "dev_",
            "sdk_gphone",
            "android_",
            "generic_",
            "emulator_",
            "cli_",
            "client_"
        )
        // Prefixes are matched on the lowercased text, so "Device_X1" is rejected too.
        if (bannedPrefixes.any { lower.startsWith(it) }) return true

        // 3. Hexadecimal de 10+ caracteres ou ID numérico de 4+ dígitos
        if (trimmed.length >= 10) {
            if (Regex("^[0-9a-fA-F]+$").matches(trimmed)) return true
        }
        // Runs at any length, so an all-digit name such as "2024" is rejected while "123" passes.
        if (Regex("^[0-9]{4,}$").matches(trimmed)) return true

        return false
    }

    /**
     * Retorna o nome de exibição limpo, em Title Case, com fallback para o e-mail e depois para "Usuário".
     */
    fun getCleanDisplayName(
        savedName: String?,
        email: String? = null,
        userCode: String? = null,
        deviceId: String? = null
    ): String {
        // 1. Validar o nome salvo e garantir que não seja um ID de hardware ou padrão de fallback
        var trimmedName = savedName?.trim() ?: ""
        if (trimmedName.isNotBlank()) {
            // Bloquear se o nome for exatamente idêntico ao User Code ou Device ID
            val isUserCode = !userCode.isNullOrBlank() && trimmedName.equals(userCode.trim(), ignoreCase = true)
            val isDeviceId = !deviceId.isNullOrBlank() && trimmedName.equals(deviceId.trim(), ignoreCase = true)
            
            if (!isUserCode && !isDeviceId && !isInvalidOrMachineName(trimmedName)) {
                // Empty pieces from repeated spaces are dropped, and only each word's first letter
                // is raised: "ana   mcDONALD" becomes "Ana McDONALD".
                return trimmedName.split(" ")
                    .filter { it.isNotBlank() }
                    .joinToString(" ") { word ->
                        word.replaceFirstChar { char ->
                            if (char.isLowerCase()) char.titlecase() else char.toString()
                        }
                    }
            }
        }

        // 2. Extrair dados do email (parte antes do @ e formatar para Title Case)
        val trimmedEmail = email?.trim() ?: ""
        if (trimmedEmail.isNotBlank() && 
            !trimmedEmail.endsWith("@device.com") && 
            trimmedEmail != "user@exemplo.com" && 
            trimmedEmail != "cliente@email.com"
        ) {
            // An address without "@" falls through to the fixed fallback.
            if (trimmedEmail.contains("@")) {
                val localPart = trimmedEmail.substringBefore("@")
                val cleanLocal = localPart
                    .replace(".", " ")
                    .replace("_", " ")
                    .replace("-", " ")

                val formattedLocal = cleanLocal
                    .split(" ")
                    .filter { it.isNotBlank() }
                    .joinToString(" ") { word ->
                        word.replaceFirstChar { char ->
                            if (char.isLowerCase()) char.titlecase() else char.toString()
                        }
                    }

                // A local part made only of separators, such as "._-", leaves nothing and falls
                // back.
                if (formattedLocal.isNotBlank()) {
                    return formattedLocal
                }
            }
        }

        // 3. Fallback sem expor nenhuma informação técnica ou sistêmica
        return "Usuário"
    }
}
