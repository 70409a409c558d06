/*
 * Sends a referral code for validation, retrying through a GET call when the first response is
 * unsuccessful. It then passes the response, or any thrown exception, to helpers that update the
 * four Compose state holders on the main thread.
 */
package com.example.ui

import androidx.compose.runtime.MutableState
import com.example.api.ApiClient
import com.example.api.ValidateReferralRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun validateReferralCode(
    clean: String,
    isCheckingReferral: MutableState<Boolean>,
    referralValidationSuccess: MutableState<String?>,
    referralValidationError: MutableState<String?>,
    isReferralValidated: MutableState<Boolean>
) {
    try {
        val req = ValidateReferralRequest(clean)
        // Retry through the GET endpoint when the first request is not successful
        val resp = ApiClient.apiService.validateReferralCode(req).let {
            // The GET response is used as it is, even if it also fails, so handleReferralResponse
            // receives this second response.
            if (it.isSuccessful) it
            else ApiClient.apiService.validateReferralCodeGet(clean)
        }
        withContext(Dispatchers.Main) {
            handleReferralResponse(
                resp,
                isCheckingReferral,
                referralValidationSuccess,
                referralValidationError,
                isReferralValidated
            )
        }
    } catch (e: Exception) {
        // Any exception from either call ends up here instead of propagating, and the state is
        // still updated on the main thread.
        withContext(Dispatchers.Main) {
            markReferralCodeEntered(
                isCheckingReferral,
                referralValidationSuccess,
                referralValidationError,
                isReferralValidated
            )
        }
    }
}
