/*
 * Sets the referral states as if the code were accepted, with no server check, so
 * isReferralValidated becomes true without verification.
 */
package com.example.ui

import androidx.compose.runtime.MutableState

internal fun markReferralCodeEntered(
    isChecking: MutableState<Boolean>,
    referralValidationSuccess: MutableState<String?>,
    referralValidationError: MutableState<String?>,
    isReferralValidated: MutableState<Boolean>
) {
    isChecking.value = false
    referralValidationSuccess.value = "Código preenchido! Será validado ao criar a conta."
    referralValidationError.value = null
    isReferralValidated.value = true
}
