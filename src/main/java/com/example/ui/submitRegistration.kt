/*
 * Runs account registration on the IO dispatcher by handing every input to registerAccount, with
 * isReferralValidated passed as its isReferralValidatedState parameter. The caller suspends until
 * registerAccount finishes, and this function returns whatever that call returns.
 */
package com.example.ui

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitRegistration(
    context: Context,
    enteredName: String,
    enteredEmail: String,
    enteredPassword: String,
    finalReferralCode: String,
    sharedPref: SharedPreferences,
    isReferralValidated: MutableState<Boolean>,
    onLoginSuccess: () -> Unit,
    errorMessage: MutableState<String>,
    isLoading: MutableState<Boolean>
) = withContext(Dispatchers.IO) {
    // Each argument is passed by name, so the order here need not match registerAccount's
    // parameter order.
    registerAccount(
        context = context,
        enteredName = enteredName,
        enteredEmail = enteredEmail,
        enteredPassword = enteredPassword,
        finalReferralCode = finalReferralCode,
        sharedPref = sharedPref,
        isReferralValidatedState = isReferralValidated,
        onLoginSuccess = onLoginSuccess,
        errorMessage = errorMessage,
        isLoading = isLoading
    )
}
