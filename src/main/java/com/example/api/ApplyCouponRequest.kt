/*
 * Holds one non-null codigo string; Moshi generates its JSON adapter.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApplyCouponRequest(	
    val codigo: String	
)
