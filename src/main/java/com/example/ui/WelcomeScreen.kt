package com.example.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.utils.ReferralManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The trial registration form: name, e-mail, password and an optional referral code (prefilled
 * from a referral link), validated with validateReferralCode and sent by submitRegistration.
 */
@Composable
fun WelcomeScreen(onLoginSuccess: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val sharedPref = remember { context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE) }
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var referralCode by remember {
        mutableStateOf(ReferralManager.capturedReferralCode.value ?: sharedPref.getString("pending_referral_code", null) ?: "")
    }
    val isCheckingReferral = remember { mutableStateOf(false) }
    val referralSuccess = remember { mutableStateOf<String?>(null) }
    val referralError = remember { mutableStateOf<String?>(null) }
    val isReferralValidated = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0C0B14)).verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Criar conta grátis", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 32.dp))
        Text("Experimente com um período de teste", color = Color(0xFF94A3B8), fontSize = 14.sp)
        OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Nome") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = email, onValueChange = { email = it }, label = { Text("E-mail") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = password, onValueChange = { password = it }, label = { Text("Senha") }, singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = referralCode,
                onValueChange = { referralCode = it; isReferralValidated.value = false; referralSuccess.value = null; referralError.value = null },
                label = { Text("Código de indicação (opcional)") }, singleLine = true, modifier = Modifier.weight(1f)
            )
            OutlinedButton(
                onClick = {
                    val clean = referralCode.trim()
                    isCheckingReferral.value = true
                    scope.launch(Dispatchers.IO) { validateReferralCode(clean, isCheckingReferral, referralSuccess, referralError, isReferralValidated) }
                },
                enabled = referralCode.isNotBlank() && !isCheckingReferral.value
            ) { Text("Validar") }
        }
        referralSuccess.value?.let { Text(it, color = Color(0xFF22C55E), fontSize = 13.sp) }
        referralError.value?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
        if (errorMessage.value.isNotBlank()) Text(errorMessage.value, color = MaterialTheme.colorScheme.error, fontSize = 14.sp)
        Button(
            onClick = {
                errorMessage.value = ""
                isLoading.value = true
                scope.launch {
                    submitRegistration(
                        context, name.trim(), email.trim(), password, referralCode.trim(), sharedPref,
                        isReferralValidated, onLoginSuccess, errorMessage, isLoading
                    )
                }
            },
            enabled = !isLoading.value && name.isNotBlank() && email.isNotBlank() && password.isNotBlank(),
            modifier = Modifier.fillMaxWidth().height(50.dp)
        ) {
            if (isLoading.value) CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
            else Text("Criar conta", fontWeight = FontWeight.Bold)
        }
        TextButton(onClick = onBack) { Text("Já tenho um código de acesso") }
    }
}
