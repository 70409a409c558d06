/*
 * Holds a payment plan whose fields may arrive under alternative English or Portuguese names and
 * turns them into display values. Each getter takes the first non-null of its alternatives in a
 * fixed order. When all of them are null, it falls back to a constant.
 */
package com.example.api

import com.squareup.moshi.JsonClass
import java.util.Locale

@JsonClass(generateAdapter = true)
data class PaymentPlanItem(
    val id: Any? = null,
    val title: String? = null,
    val nome: String? = null,
    val description: String? = null,
    val descricao: String? = null,
    val tipo: String? = null,
    val plan_type: String? = null,
    val price: Any? = null,
    val preco: Any? = null,
    val valor: Any? = null,
    val dias: Int? = null,
    val duration_days: Int? = null,
    val duracao_dias: Int? = null,
    val telas: Int? = null,
    val screens: Int? = null,
    val badge: String? = null,
    val features: Any? = null,
    val recursos: Any? = null,
    val active: Any? = null,
    val ativo: Any? = null,
    val chave_pix: String? = null,
    val nome_pix: String? = null,
    val cidade_pix: String? = null
) {
    fun getDisplayId(): String = id?.toString() ?: "1"
    fun getDisplayTitle(): String = title ?: nome ?: "Plano VIP"
    fun getDisplayDescription(): String = description ?: descricao ?: ""
    fun getDisplayDuration(): Int = dias ?: duration_days ?: duracao_dias ?: 30
    fun getDisplayScreens(): Int = telas ?: screens ?: 2
    fun getDisplayTipo(): String = tipo ?: plan_type ?: "mensal"

    fun getDisplayPriceFormatted(): String {
        val rawPrice = price ?: preco ?: valor
        // A number such as 19.9 is formatted as R$ 19.90, and then every dot becomes a comma,
        // giving R$ 19,90. A string gets the R$ prefix only when it does not already start with
        // it.
        return when (rawPrice) {
            is Number -> String.format(Locale.US, "R$ %.2f", rawPrice.toDouble()).replace(".", ",")
            is String -> if (rawPrice.startsWith("R$")) rawPrice else "R$ $rawPrice"
            else -> "R$ 19,90"
        }
    }

    fun getRawNumericPrice(): Double {
        val rawPrice = price ?: preco ?: valor
        return when (rawPrice) {
            is Number -> rawPrice.toDouble()
            is String -> {
                // For example, R$ 29,90 becomes 29.90 and parses to 29.9. Text that still fails to
                // parse falls back to 19.90, the same value as the default display price.
                rawPrice.replace("R$", "").replace(" ", "").replace(",", ".").toDoubleOrNull() ?: 19.90
            }
            else -> 19.90
        }
    }

    fun getFeaturesList(): List<String> {
        val raw = features ?: recursos
        // Null elements of a list are dropped and the rest are turned into strings. A string such
        // as a, b,,c is split on commas into a, b and c, with blank pieces dropped.
        return when (raw) {
            is List<*> -> raw.mapNotNull { it?.toString() }
            is String -> raw.split(",").map { it.trim() }.filter { it.isNotBlank() }
            else -> {
                listOf(
                    "Músicas em qualidade 320kbps",
                    "Downloads ilimitados offline",
                    "Zero anúncios",
                    "Suporte prioritário"
                )
            }
        }
    }
}
