package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CouponData(
    val id: Any? = null,
    val code: String? = null,
    val codigo: String? = null, // Suporte PT-BR
    val discount_type: String? = null,
    val tipo: String? = null, // Suporte PT-BR
    val discount_value: Any? = null,
    val valor: Double? = null, // Suporte PT-BR
    val desconto_porcentagem: Any? = null, // Suporte PT-BR
    val max_uses: Any? = null,
    val uso_maximo: Int? = null, // Suporte PT-BR
    val current_uses: Any? = null,
    val usos_atual: Int? = null, // Suporte PT-BR
    val usos: Any? = null,
    val valid_until: String? = null, 
    val validade: String? = null, // Suporte PT-BR
    val status: String? = null,
    val ativo: Any? = null, // Suporte PT-BR
    val descricao: String? = null,
    val mensagem: String? = null
) {
    // Helper extractors
    fun getDisplayCode(): String = code ?: codigo ?: ""
    /**
     * With neither field present, the type defaults to "days".
     */
    fun getDisplayDiscountType(): String = discount_type ?: tipo ?: "days"
    /**
     * Precedence is discount_value, then valor, then desconto_porcentagem. A value of any other
     * type falls through to the next field.
     */
    fun getDisplayValue(): Double {
        // tenta converter o discount_value (pode ser Number ou String)
        discount_value?.let {
            if (it is Number) return it.toDouble()
            // An unparsable string returns 0.0 here and ends the search, so valor and
            // desconto_porcentagem are never tried.
            if (it is String) return it.toDoubleOrNull() ?: 0.0
        }
        // fallback para valor (PT-BR)
        valor?.let { return it }
        // fallback para desconto_porcentagem (PT-BR)
        desconto_porcentagem?.let {
            if (it is Number) return it.toDouble()
            if (it is String) return it.toDoubleOrNull() ?: 0.0
        }
        return 0.0
    }
}
