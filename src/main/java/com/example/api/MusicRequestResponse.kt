/*
 * Models a music-request API reply that may name the same fact in English or Portuguese fields.
 * isSuccess merges every success signal into one answer. getItemsList returns whichever of the
 * four list fields arrived first in its precedence order.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MusicRequestResponse(
    val success: Boolean = false,
    val sucesso: Boolean? = null,
    val message: String? = null,
    val mensagem: String? = null,
    val erro: String? = null,
    val error: String? = null,
    val request_id: Any? = null,
    val id: Any? = null,
    val status: String? = null,
    val request: Map<String, Any?>? = null,
    val pedido: Map<String, Any?>? = null,
    val count: Int? = null,
    val total: Int? = null,
    val data: List<MusicRequestItem>? = null,
    val pedidos: List<MusicRequestItem>? = null,
    val requests: List<MusicRequestItem>? = null,
    val itens: List<MusicRequestItem>? = null
) {
    // Verifica sucesso interno canônico ou caso a API envie códigos de status de item correspondentes
    fun isSuccess(): Boolean {
        // Any one signal is enough. For example, {"success": false, "id": 7} gives true because id
        // is non-null. "Pedido criado com SUCESSO" in message or mensagem also counts, because the
        // match ignores case.
        return success || sucesso == true ||
                status == "success" || status == "created" || status == "ok" ||
                request_id != null || id != null || request != null || pedido != null ||
                message?.contains("sucesso", ignoreCase = true) == true ||
                mensagem?.contains("sucesso", ignoreCase = true) == true
    }

    fun getItemsList(): List<MusicRequestItem> {
        // The first non-null list wins even when it is empty, so data = [] with pedidos = [x]
        // gives []. When all four are null, the result is an empty list, never null.
        return data ?: pedidos ?: requests ?: itens ?: emptyList()
    }
}
