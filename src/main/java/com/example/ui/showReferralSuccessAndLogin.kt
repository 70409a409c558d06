/*
 * Shows a long Toast about the applied referral code only when the ref flag is true, then calls
 * onLoginSuccess in every case.
 */
package com.example.ui

import android.content.Context
import android.widget.Toast

import kotlin.jvm.internal.Ref

internal fun showReferralSuccessAndLogin(successIndicacaoRegistrada: Ref.BooleanRef, context: Context, onLoginSuccess: () -> Unit) {
    if (successIndicacaoRegistrada.element) {
        Toast.makeText(
            context,
            "Código de indicação aplicado! Aproveite seus dias VIP ao ouvir sua primeira música! 🎁",
            Toast.LENGTH_LONG
        ).show()
    }

    onLoginSuccess()
}
