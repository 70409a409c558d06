/*
 * Shows a splash screen whose logo, title and greeting fade and scale in together, then calls
 * onTimeout. The greeting name is computed once from the "app_prefs" preferences and a device id.
 * A single LaunchedEffect starts the animation. For a logged-in user with a token, it then runs a
 * server status check on the IO dispatcher, capped at 2.5 seconds. It always waits a further 350
 * ms before handing control to the caller.
 */
package com.example.ui

import android.content.Context

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// ==========================================
// SPLASH SCREEN PREMIUM COM NOME DO USUÁRIO + DEVICE ID + CHECK SERVIDOR
// Acompanhado de uma animação fluida de escala e transparência (350ms)
// ==========================================
@Composable
fun SplashScreen(onTimeout: () -> Unit) {
    val context = LocalContext.current
    // remember keeps one SharedPreferences handle across recompositions, and both the name lookup
    // and the launched effect read from it.
    val sharedPref = remember { context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE) }
    
    // Ler nome e código do usuário logado
    val savedName = remember {
        // Missing keys become empty strings, so the display-name helper never receives null.
        val rawName = sharedPref.getString("user_name", "") ?: ""
        val rawEmail = sharedPref.getString("user_email", "") ?: ""
        val rawCodigo = sharedPref.getString("user_codigo", "") ?: ""
        val deviceId = com.example.utils.DeviceIdHelper.getDeviceId(context)
        val cleanName = com.example.utils.UserDisplayNameHelper.getCleanDisplayName(rawName, rawEmail, rawCodigo, deviceId)
        // The helper's placeholder "Usuário" is turned into an empty string, which makes the
        // subtitle fall back to the tagline instead of greeting a generic user.
        if (cleanName != "Usuário") cleanName else ""
    }
    
    // Starts false so the first frame draws at scale 0.85 and alpha 0. Setting it to true in the
    // effect makes both animations run toward 1.0 over 350 ms.
    val startAnimation = remember { mutableStateOf(false) }
    
    // Animação de escala (de 0.85f até 1.0f)
    val scaleAnim = animateFloatAsState(
        targetValue = if (startAnimation.value) 1.0f else 0.85f,
        animationSpec = tween(durationMillis = 350, easing = FastOutSlowInEasing),
        label = "scale"
    )
    
    // Animação de transparência (alpha) (de 0.0f até 1.0f)
    val alphaAnim = animateFloatAsState(
        targetValue = if (startAnimation.value) 1.0f else 0.0f,
        animationSpec = tween(durationMillis = 350, easing = LinearOutSlowInEasing),
        label = "alpha"
    )
    
    // The key is a constant, so the effect runs once while the composable stays in composition,
    // and recompositions do not restart it.
    LaunchedEffect(key1 = true) {
        // Dispara a animação imediatamente
        startAnimation.value = true
        
        // Executa checagem de bloqueio no servidor (Thread de IO)
        val authToken = sharedPref.getString("auth_token", null)
        // isNullOrBlank treats a missing token and a whitespace-only token alike as absent.
        val hasToken = !authToken.isNullOrBlank()
        val isLoggedIn = sharedPref.getBoolean("is_logged_in", false)
        
        // Both flags are required. For example, if is_logged_in is true but the token is blank,
        // the check is skipped and onTimeout follows after about 350 ms, roughly when the
        // animation ends.
        if (isLoggedIn && hasToken) {
            withContext(Dispatchers.IO) {
                // withTimeoutOrNull yields null instead of throwing when 2500 ms pass, and the
                // catch swallows any other exception. Either way, execution always reaches the
                // delay and onTimeout.
                try {
                    // Timeout curto de 2.5s para não travar a abertura do app
                    kotlinx.coroutines.withTimeoutOrNull(2500) {
                        // The return value is not used here.
                        com.example.utils.AccountBlockManager.checkStatusOnServer(context)
                    }
                } catch (e: Exception) {
                    // Ignora falhas
                }
            }
        }
        
        // Aguarda um curto delay de 350ms
        delay(350)
        
        // Chama a callback de término
        onTimeout()
    }
    
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF172554),
                        Color(0xFF0C0B14)
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // The scale and alpha modifiers read the animated values, so the logo and both texts
        // animate as one group.
        Column(
            modifier = Modifier
                .scale(scaleAnim.value)
                .alpha(alphaAnim.value),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Image(
                painter = androidx.compose.ui.res.painterResource(id = com.example.R.drawable.ic_logo_app),
                contentDescription = "App Logo",
                modifier = Modifier.size(108.dp)
            )
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = "Up Music",
                color = Color.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.5.sp
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The text and the font weight both depend on savedName. A non-blank name gives a
            // semibold welcome line, and an empty one gives the normal-weight tagline.
            Text(
                text = if (savedName.isNotBlank()) "Bem-vindo, $savedName! \uD83D\uDC4B" else "Sua música sem limites",
                color = Color(0xFF60A5FA),
                fontSize = 15.sp,
                fontWeight = if (savedName.isNotBlank()) FontWeight.SemiBold else FontWeight.Normal,
                letterSpacing = 0.5.sp
            )
        }
    }
}
