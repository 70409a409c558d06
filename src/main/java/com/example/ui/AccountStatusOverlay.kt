/*
 * Two composables for an account that may not use the app: a full-screen overlay with a title, a
 * message, a logout button and, only when a coupon callback is passed, a coupon button; and a
 * dialog that takes a coupon code and hands it to activateCoupon on a coroutine. The dialog keeps
 * the code, an error text and a redeeming flag in remembered state. activateCoupon receives the
 * two MutableStates themselves, so it can write the error and end the progress from inside the
 * coroutine. The caller decides which overlay shows and when the dialog opens.
 */
package com.example.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Covers the app while the account is blocked or the plan expired: the message, logout, and for
 * an expired plan the coupon activation.
 */
@Composable
fun AccountStatusOverlay(title: String, message: String, onLogout: () -> Unit, onActivateCoupon: (() -> Unit)? = null) {
    // The nearly opaque background fills the screen. The clickable has no indication and an empty
    // handler, so taps land on the overlay and never reach the screen beneath it.
    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xF20C0B14))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {},
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text(message, color = Color(0xFFCBD5E1), fontSize = 15.sp, textAlign = TextAlign.Center)
            // Without a coupon callback the overlay offers logout alone, as for a blocked account.
            if (onActivateCoupon != null) {
                Button(onClick = onActivateCoupon, modifier = Modifier.fillMaxWidth()) { Text("Ativar cupom") }
            }
            OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) { Text("Sair da conta", color = Color.White) }
        }
    }
}

/** Coupon or trial code activation (activateCoupon), with its error text and progress. */
@Composable
fun CouponActivationDialog(onDismiss: () -> Unit, onActivated: (days: Int, validUntil: String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    // The error and the redeeming flag are kept as MutableState objects rather than delegated vars
    // because activateCoupon is handed the objects and sets them from the coroutine.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isRedeeming = remember { mutableStateOf(false) }
    // Cancel and an outside tap both call onDismiss, even while a redemption is running.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Ativar cupom") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = code, onValueChange = { code = it }, label = { Text("Código do cupom") }, singleLine = true)
                errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    errorMessage.value = null
                    isRedeeming.value = true
                    scope.launch { activateCoupon(context, code.trim(), onActivated, errorMessage, isRedeeming) }
                },
                enabled = code.isNotBlank() && !isRedeeming.value
            ) {
                // While redeeming, a small spinner replaces the label. The button's enabled rule
                // needs a non-blank code and no running request, and the click clears the old
                // error and sets the flag before launching, so one code cannot be sent twice at
                // once; the code is trimmed before it is sent.
                if (isRedeeming.value) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                else Text("Ativar")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}
