/*
 * Loads the user's referral data once and then shows a loading text, a failure text or the full
 * referral details. The loader tries three referral endpoints in order, passing the saved user
 * code. It keeps the first response whose data has a non-blank code; errors and exceptions move on
 * to the next endpoint. When no code was saved before, the code found is stored through
 * ReferralManager. ReferralDetails renders that data, and its copy and share buttons all use the
 * same code and link values.
 */
package com.example.ui.referral

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.api.ApiClient
import com.example.api.ReferralCodeResponse
import com.example.api.ReferralData
import com.example.utils.ReferralManager
import retrofit2.Response

/**
 * The user's referral code and link with copy and share, the invitations made and the days they
 * earned, from the referral endpoints (the first that answers with a code).
 */
@Composable
fun ReferralScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    var data by remember { mutableStateOf<ReferralData?>(null) }
    var loading by remember { mutableStateOf(true) }
    val branco = colorResource(R.color.brand_branco)

    // Keyed on Unit, so the lookup runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        val userCode = ReferralManager.getSavedUserCode(context)
        // Kept as suspend lambdas, so a later endpoint is called only when the earlier ones gave
        // nothing usable.
        val calls = listOf<suspend () -> Response<ReferralCodeResponse>>(
            { ApiClient.apiService.getReferralCode(code = userCode) },
            { ApiClient.apiService.getReferralStats(code = userCode) },
            { ApiClient.apiService.getUserReferrals(code = userCode) }
        )
        // firstNotNullOfOrNull stops at the first non-null result. A null body, null data, blank
        // codigo or thrown exception each yields null and falls through. If all three do, data
        // stays null.
        data = calls.firstNotNullOfOrNull { call ->
            try { call().body()?.data?.takeIf { !it.codigo.isNullOrBlank() } } catch (e: Exception) { null }
        }
        // Saves the found code only when no code was stored, so an existing saved code is not
        // replaced here.
        data?.codigo?.let { if (userCode == null) ReferralManager.saveUserCode(context, it) }
        // Cleared after all attempts finish, so with data still null the text switches from
        // loading to the failure message.
        loading = false
    }

    Column(
        modifier = Modifier.fillMaxSize().background(colorResource(R.color.brand_fundo)).verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar", tint = branco) }
            Text(stringResource(R.string.referral_title), color = branco, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        Text(stringResource(R.string.referral_subtitle), color = Color(0xFFCBD5E1))
        // Copied into a local val so the null check smart-casts, since data is a delegated
        // property.
        val info = data
        if (info == null) {
            Text(if (loading) "Carregando..." else "Não foi possível carregar sua indicação. Tente novamente mais tarde.", color = Color(0xFF94A3B8))
        } else {
            ReferralDetails(info)
        }
    }
}

/**
 * Adds the code card, two share buttons, three counters, the notice and the invite list as
 * separate children of the caller's Column, so that Column's 14 dp spacing applies between them.
 */
@Composable
private fun ReferralDetails(info: ReferralData) {
    val context = LocalContext.current
    val roxo = colorResource(R.color.brand_roxo)
    val branco = colorResource(R.color.brand_branco)
    val card = Color.White.copy(alpha = 0.06f)
    val code = info.codigo.orEmpty()
    // A null or blank link from the server is replaced by one built from the code, so copy and
    // share always have a link to pass.
    val link = info.link_compartilhamento?.takeIf { it.isNotBlank() } ?: "https://links.example/ref/$code"
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(card).padding(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Seu código", color = Color(0xFF94A3B8))
        Text(code, color = roxo, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        Text(link, color = Color(0xFFCBD5E1), fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { ReferralManager.copyToClipboard(context, code) }) { Text("Copiar código", color = branco) }
            // The link is copied with its own clipboard label, while the code copy passes none.
            OutlinedButton(onClick = { ReferralManager.copyToClipboard(context, link, "Link de indicação") }) { Text("Copiar link", color = branco) }
        }
    }
    Button(
        onClick = { ReferralManager.shareReferralCode(context, code, link) },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = roxo)
    ) { Text(stringResource(R.string.referral_share_now)) }
    Button(
        onClick = { ReferralManager.shareViaWhatsApp(context, code, link) },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.brand_sucesso))
    ) { Text("Enviar pelo WhatsApp") }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The total falls back to the size of the invite list, then to 0. For example,
        // total_indicacoes null with three invites shows 3. Confirmed and days fall straight to 0.
        listOf(
            "Indicações" to (info.total_indicacoes ?: info.indicacoes?.size ?: 0),
            "Confirmadas" to (info.confirmadas ?: 0),
            "Dias ganhos" to (info.dias_ganhos ?: 0)
        ).forEach { (label, value) ->
            Column(Modifier.weight(1f).clip(RoundedCornerShape(14.dp)).background(card).padding(12.dp)) {
                Text("$value", color = colorResource(R.color.brand_rosa), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(label, color = Color(0xFF94A3B8), fontSize = 12.sp)
            }
        }
    }
    Text(stringResource(R.string.referral_notice), color = colorResource(R.color.brand_aviso), fontSize = 13.sp)
    Text("Seus convites", color = branco, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    val invites = info.indicacoes.orEmpty()
    // A missing or empty invite list shows the empty-state text; the loop below then draws
    // nothing.
    if (invites.isEmpty()) Text(stringResource(R.string.referral_empty_state), color = Color(0xFF94A3B8))
    invites.forEach { item ->
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(card).padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text(item.nome ?: "Convidado", color = branco, fontWeight = FontWeight.SemiBold)
                // Joins status and date with a bullet, skipping nulls. With one present there is
                // no bullet, and with both null the line is empty.
                Text(listOfNotNull(item.status, item.data).joinToString(" • "), color = Color(0xFF94A3B8), fontSize = 12.sp)
            }
            // The days badge appears only when the invite carries a dias value.
            item.dias?.let { Text("+$it dias", color = colorResource(R.color.brand_sucesso), fontWeight = FontWeight.Bold) }
        }
    }
}
