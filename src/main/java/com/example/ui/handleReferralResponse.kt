/*
 * Turns a referral-validation HTTP response into the Compose states behind the referral field. The
 * checking flag is cleared in both branches, and exactly one of the success and error messages
 * ends non-null.
 */
package com.example.ui

import androidx.compose.runtime.MutableState

import com.example.api.ValidateReferralResponse

import retrofit2.Response

internal fun handleReferralResponse(
    resp: Response<ValidateReferralResponse>,
    isChecking: MutableState<Boolean>,
    referralValidationSuccess: MutableState<String?>,
    referralValidationError: MutableState<String?>,
    isReferralValidated: MutableState<Boolean>
) {
    isChecking.value = false
    val body = resp.body()
    // Needs a 2xx status, a parsed body and valido exactly true; a null body or null valido goes
    // to the error branch.
    if (resp.isSuccessful && body != null && body.valido == true) {
        val indicador = body.indicador_nome ?: "seu amigo"
        referralValidationSuccess.value = "✅ Código válido! Você e $indicador vão ganhar dias VIP!"
        referralValidationError.value = null
        isReferralValidated.value = true
    } else {
        // Prefers erro, then message, then a fixed fallback, which also covers a missing body.
        val errMsg = body?.erro ?: body?.message ?: "Código não encontrado. Verifique e tente novamente."
        referralValidationError.value = "❌ $errMsg"
        referralValidationSuccess.value = null
        isReferralValidated.value = false
    }
}
