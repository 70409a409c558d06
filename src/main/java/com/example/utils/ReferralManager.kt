package com.example.utils

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.mutableStateOf
import com.example.api.BonusDetalhes

/**
 * Manages capturing, parsing, saving, and rewarding share referral deep links.
 */
object ReferralManager {
    private const val TAG = "ReferralManager"

    // Observable State to trigger Dialogs throughout the app
    val capturedReferralCode = mutableStateOf<String?>(null)
    val bonusDialogDetails = mutableStateOf<BonusDetalhes?>(null)

    /**
     * Scans deep links from both the custom scheme (host "ref")
     * and HTTP/HTTPS universal links (path /ref/CODE or query parameters).
     */
    fun handleIntent(intent: Intent?, context: Context? = null) {
        val data = intent?.data ?: return
        val scheme = data.scheme?.lowercase()
        val host = data.host?.lowercase()
        val path = data.path ?: ""
        
        var referralCode: String? = null

        // 1. Parse custom scheme links with host "ref"
        if (scheme == "upmusic" && host == "ref") {
            referralCode = data.lastPathSegment
        } 
        // 2. Parse universal links
        else if (scheme == "http" || scheme == "https") {
            val validHosts = listOf("links.example", "links.example")
            if (host in validHosts || host?.contains("") == true || host?.contains("links.example") == true) {
                // Determine code based on path (e.g. /ref/CODE)
                if (path.contains("/ref/")) {
                    referralCode = path.substringAfter("/ref/").trim(*charArrayOf())
                    if (referralCode.isBlank()) referralCode = null
                } else {
                    // Query param ?ref=CODE
                    referralCode = data.getQueryParameter("ref") ?: data.getQueryParameter("codigo")
                }
            }
        }

        if (!referralCode.isNullOrBlank()) {
            val clean = referralCode.trim().uppercase()
            Log.d(TAG, "Captured referral code from deep link: $clean")
            capturedReferralCode.value = clean

            // Persist the pending referral code
            context?.let {
                try {
                    val prefs = it.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    prefs.edit().putString("pending_referral_code", clean).apply()
                } catch (e: Exception) {
                    Log.e(TAG, "Error saving pending referral code", e)
                }
            }
        }
    }

    /**
     * Directly fetches user codigo from app_prefs
     */
    fun getSavedUserCode(context: Context): String? {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        return prefs.getString("codigo_usuario", null)
            ?: prefs.getString("user_codigo", null)
            ?: prefs.getString("user_license_key", null)
    }

    /**
     * Saves user codigo under multiple storage keys
     */
    fun saveUserCode(context: Context, code: String) {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        prefs.edit()
            .putString("codigo_usuario", code)
            .putString("user_codigo", code)
            .apply()
    }

    /**
     * Directly updates SharedPreferences with the awarded bonus quantities
     */
    fun triggerBonus(context: Context, detalhes: BonusDetalhes?) {
        val bonus = detalhes ?: BonusDetalhes(true, null, null, 7, 3)

        // Update VIP Days in SharedPreferences immediately
        try {
            val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            val currentDays = prefs.getInt("dias_restantes", 0)
            // Base of 2 days when no days remain, then add the reward days
            val base = if (currentDays > 0) currentDays else 2
            val added = bonus.dias_indicado ?: 3
            val newTotal = base + added
            
            prefs.edit()
                .putInt("dias_restantes", newTotal)
                .putBoolean("is_premium", true)
                .putBoolean("bonus_indicacao_resgatado", true)
                .apply()
                
            Log.i(TAG, "Referral bonus applied! Added +$added days. Total: $newTotal days.")
        } catch (e: Exception) {
            Log.e(TAG, "Error updating VIP days on bonus", e)
        }

        // Display the bonus dialog
        bonusDialogDetails.value = bonus
    }

    fun dismissBonus() {
        bonusDialogDetails.value = null
    }

    /**
     * Copies the referral code or link to system clipboard
     */
    fun copyToClipboard(context: Context, text: String, label: String = "Código de Indicação") {
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText(label, text)
            clipboard?.setPrimaryClip(clip)
            Toast.makeText(context, "Código $text copiado com sucesso! 📋", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(context, "Não foi possível copiar: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the share message and opens Android's ACTION_SEND chooser.
     */
    fun shareReferralCode(context: Context, code: String, link: String) {
        val shareMessage = """
            🎵 Ei! Baixe o UP Music e ouça 50.000 músicas grátis!

            Use meu código: $code
            E ganhe 3 dias VIP grátis! 🎁

            📲 Baixe em: $link
        """.trimIndent()

        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Ganhe 3 dias VIP no UP Music!")
            putExtra(Intent.EXTRA_TEXT, shareMessage)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        try {
            val chooser = Intent.createChooser(sendIntent, "Compartilhar via")
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        } catch (e: Exception) {
            Toast.makeText(context, "Erro ao abrir compartilhamento", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens WhatsApp directly with the referral message, falling back to the share chooser.
     */
    fun shareViaWhatsApp(context: Context, code: String, link: String) {
        val whatsappText = """
            🎵 Use meu código *$code* no UP Music
            e ganhe *3 dias VIP grátis*! 🎁

            📲 $link
        """.trimIndent()

        try {
            val uri = "https://wa.me/?text=" + Uri.encode(whatsappText)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "WhatsApp não instalado no aparelho. Abrindo opções...", Toast.LENGTH_SHORT).show()
            shareReferralCode(context, code, link)
        } catch (e: Exception) {
            shareReferralCode(context, code, link)
        }
    }
}
