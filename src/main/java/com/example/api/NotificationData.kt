package com.example.api

import com.squareup.moshi.JsonClass

/**
 * One notification as sent by the server. Keys follow the same variants the broadcast parser
 * accepts; the display* properties pick the first non-null variant.
 */
@JsonClass(generateAdapter = true)
data class NotificationData(
    val id: Any? = null,
    val titulo: String? = null,
    val title: String? = null,
    val mensagem: String? = null,
    val message: String? = null,
    val tipo: String? = null,
    val type: String? = null,
    val data_formatada: String? = null,
    val criado_em: String? = null,
    val data_criacao: String? = null,
    val data: String? = null,
    val lida: Boolean? = null,
    val popup: Boolean? = null,
    val exibir_popup: Int? = null,
    val action_url: String? = null,
    val link: String? = null,
    val action_label: String? = null
) {
    val displayTitle: String get() = titulo ?: title ?: ""
    val displayMessage: String get() = mensagem ?: message ?: ""
    val displayType: String get() = tipo ?: type ?: "info"
    val displayDate: String get() = data_formatada ?: criado_em ?: data_criacao ?: data ?: "Hoje"
    val isLida: Boolean get() = lida == true
    // An explicit popup flag wins; otherwise exibir_popup == 1 enables the popup.
    val isPopup: Boolean get() = popup ?: (exibir_popup == 1)
    val displayActionUrl: String? get() = action_url ?: link
    val displayActionLabel: String? get() = action_label
}
