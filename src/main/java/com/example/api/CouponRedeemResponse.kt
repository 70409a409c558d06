/*
 * Holds a coupon-redemption reply whose fields are all nullable with null defaults, so a reply
 * carrying any subset of keys can be built; two derived flags classify the outcome.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CouponRedeemResponse(
    val status: String? = null,
    val success: Boolean? = null,
    val message: String? = null,
    
    val freeDays: Int? = null,
    val validUntil: String? = null,
    val clientCode: String? = null,
    val token: String? = null,
    val client: ClientData? = null,
    
    // Anti-fraude / Erro
    val antiFraud: Boolean? = null,
    val erro: String? = null,
    
    val coupon: CouponData? = null,
    val is_free_days: Boolean? = null,
    val days_added: Int? = null,
    val data: ActivateCouponResult? = null
) {
    /**
     * A success status or flag counts only when antiFraud is not true, e.g. status "success" with
     * antiFraud true gives false.
     */
    val isSuccess: Boolean
        get() = (status == "success" || success == true) && antiFraud != true
        
    val isAntiFraud: Boolean
        get() = antiFraud == true || (status == "error" && (message?.contains("fraude", ignoreCase = true) == true))
}
