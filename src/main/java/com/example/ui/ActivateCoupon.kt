/*
 * Redeems a coupon code by trying up to four server endpoints in turn, stopping at the first that
 * reports success or sets an error. Each attempt writes into shared local variables (success flag,
 * day count, end date, token, client code and client data). A later attempt runs only while
 * success is false and errorMessage is still null. On success it derives an end time, saves the
 * token, premium flags, dates and user identity to the "app_prefs" preferences, then calls
 * onSuccess with the day count and end text; on exit isRedeeming is reset to false.
 */
package com.example.ui

import android.content.Context
import android.os.Build
import com.example.api.ActivateCouponRequest
import com.example.api.ApiClient

/**
 * The caller should leave errorMessage null before calling, because a non-null value at entry
 * makes attempts two to four skip.
 */
suspend fun activateCoupon(
    context: Context,
    cleanCode: String,
    onSuccess: (Int, String) -> Unit,
    errorMessage: androidx.compose.runtime.MutableState<String?>,
    isRedeeming: androidx.compose.runtime.MutableState<Boolean>
) {
    try {
        // The same preferences are written at the end, so a stored user code and email saved here
        // feed the next redemption.
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val userCodigo = prefs.getString("user_codigo", "") ?: ""
        val userEmail = prefs.getString("user_email", "") ?: ""
        val userName = prefs.getString("user_name", "") ?: ""
        val userKey = prefs.getString("user_license_key", "") ?: userCodigo
        // ANDROID_ID can be null, in which case a fixed placeholder string is sent as the device
        // id.
        val deviceIdStr = android.provider.Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID) ?: "device_id"
        val deviceInfoStr = "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE})"

        // Random numeric id sent as userId and validateClientId
        val ranNum = (10000000..99999999).random().toString()
        // A stored user code wins unless it is blank or equals the coupon itself; for example,
        // stored "" with coupon "ABC" gives "ABC".
        val activeUserCodigo = if (userCodigo.isNotBlank() && userCodigo != cleanCode) {
            userCodigo
        } else {
            cleanCode
        }

        // Fallback identity when no user data is stored
        val activeEmail = if (userEmail.isNotBlank()) userEmail else "cliente@email.com"
        val activeName = if (userName.isNotBlank()) userName else "Dispositivo Android"

        val redeemRequest = com.example.api.CouponRedeemRequest(
            code = cleanCode,
            codigo = cleanCode,
            client_email = activeEmail,
            user_email = activeEmail,
            email = activeEmail,
            name = activeName,
            nome = activeName,
            device_id = deviceIdStr,
            deviceId = deviceIdStr,
            dispositivo = deviceIdStr,
            device_model = deviceInfoStr,
            deviceModel = deviceInfoStr,
            modelo = Build.MODEL,
            fabricante = Build.MANUFACTURER,
            versao_android = Build.VERSION.RELEASE,
            license_key = if (userKey.isBlank()) null else userKey,
            user_code = activeUserCodigo,
            generated_user_code = ranNum,
            new_client_code = ranNum
        )

        // These are defaults shared by all attempts; daysAdded stays 7 when no attempt supplies a
        // day count.
        var success = false
        var daysAdded = 7
        var validUntil: String? = null
        var token: String? = null
        var clientCode: String? = null
        var clientData: com.example.api.ClientData? = null
        var msg = ""

        // Attempt 1: redeem the coupon
        try {
            val response = ApiClient.apiService.redeemCouponPost(redeemRequest)
            val body = response.body()
            
            // Reject on 403 or anti-fraud flag
            if (response.code() == 403 || (body != null && body.isAntiFraud)) {
                errorMessage.value = body?.message ?: "Este dispositivo já utilizou um período de teste grátis. A reinstalação do aplicativo não concede novo período grátis."
                return
            }

            if (response.isSuccessful && body != null && body.isSuccess) {
                success = true
                // This takes the first non-null of freeDays, days_added, coupon discount_value as
                // a Number, then data.dias, and finally 7; for example, freeDays null and
                // days_added 30 gives 30.
                daysAdded = body.freeDays ?: body.days_added ?: (body.coupon?.discount_value as? Number)?.toInt() ?: body.data?.dias ?: 7
                validUntil = body.validUntil
                token = body.token
                clientCode = body.clientCode
                clientData = body.client
                msg = body.message ?: "Cupom resgatado com sucesso!"
            } else if (body != null && body.message != null && !body.isSuccess) {
                errorMessage.value = body.message
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Attempt 2: fall back to trial redemption
        if (!success && errorMessage.value == null) {
            try {
                val trialResponse = ApiClient.apiService.redeemTrialPost(redeemRequest)
                val trialBody = trialResponse.body()
                
                // Reject on 403 or anti-fraud flag
                if (trialResponse.code() == 403 || (trialBody != null && trialBody.isAntiFraud)) {
                    errorMessage.value = trialBody?.message ?: "Este dispositivo já utilizou um período de teste grátis. A reinstalação do aplicativo não concede novo período grátis."
                    return
                }

                if (trialResponse.isSuccessful && trialBody != null && trialBody.isSuccess) {
                    success = true
                    // Unlike attempt one, only freeDays and days_added are checked before falling
                    // back to 7.
                    daysAdded = trialBody.freeDays ?: trialBody.days_added ?: 7
                    validUntil = trialBody.validUntil
                    token = trialBody.token
                    clientCode = trialBody.clientCode
                    clientData = trialBody.client
                    msg = trialBody.message ?: "Período de teste ativado com sucesso!"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Attempt 3: validate the coupon
        if (!success && errorMessage.value == null) {
            try {
                val validateResponse = ApiClient.apiService.validateCouponGet(cleanCode)
                if (validateResponse.isSuccessful) {
                    val body = validateResponse.body()
                    // This endpoint yields no token, client code or end date, so those stay null
                    // and the end date is computed locally.
                    if (body != null && body.valid) {
                        success = true
                        daysAdded = body.days_added ?: (body.discount_value as? Number)?.toInt() ?: 7
                        msg = body.message ?: "Cupom de $daysAdded dias ativado!"
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Attempt 4: legacy coupon activation as a last fallback
        if (!success && errorMessage.value == null) {
            try {
                // This request sends the stored userEmail rather than the fallback address, so the
                // email fields may be blank.
                val resp = ApiClient.apiService.activateCoupon(
                    ActivateCouponRequest(
                        codigo = cleanCode,
                        user_email = userEmail,
                        email = userEmail,
                        device_id = deviceIdStr,
                        user_code = activeUserCodigo
                    )
                )
                if (resp.isSuccessful && resp.body()?.success == true) {
                    success = true
                    daysAdded = resp.body()?.data?.dias ?: 0
                    // A missing or non-positive dias becomes 7.
                    if (daysAdded <= 0) daysAdded = 7
                    msg = resp.body()?.message ?: ""
                } else {
                    // Any unsuccessful reply here sets an error, so the chain always ends with
                    // either success or an error message.
                    val erroDetalhe = resp.body()?.erro ?: "Cupom inválido ou expirado."
                    errorMessage.value = erroDetalhe
                }
            } catch (e: Exception) {
                // An exception in the last attempt sets a connection message that includes the
                // exception text.
                errorMessage.value = "Erro de conexão: ${e.message}"
            }
        }

        if (success) {
            val nowMs = System.currentTimeMillis()
            // For 7 days this adds 7 × 86,400,000 = 604,800,000 ms to the current time.
            val timeEndMs = nowMs + (daysAdded * 24 * 60 * 60 * 1000L)
            
            // The pattern is formatted with the device's default locale.
            val sdf = java.text.SimpleDateFormat("dd/MM/yyyy 'às' HH:mm", java.util.Locale.getDefault())
            // A server string is stored as is, whatever its format, while the per-coupon end time
            // below always uses the locally computed timeEndMs.
            val formattedEnd = if (!validUntil.isNullOrBlank()) {
                // Prefer the end date returned by the server
                validUntil
            } else {
                sdf.format(java.util.Date(timeEndMs))
            }
            
            // Store the returned auth token
            if (!token.isNullOrBlank()) {
                // The token is set on ApiClient for later requests in this process and also
                // written to preferences.
                ApiClient.authToken = token
                prefs.edit().putString("auth_token", token).apply()
            }
            
            // Persist trial state locally
            val editor = prefs.edit()
                .putBoolean("is_premium", true)
                .putBoolean("acesso_gratis", true)
                .putInt("dias_restantes", daysAdded)
                .putString("data_fim_gratis", formattedEnd)
                .putLong("coupon_start_time_${deviceIdStr}_$cleanCode", nowMs)
                .putLong("coupon_end_time_${deviceIdStr}_$cleanCode", timeEndMs)
                .putLong("device_trial_end_ms", timeEndMs)
                
            // Update stored user codes
            if (!clientCode.isNullOrBlank()) {
                // A server-issued client code takes priority over the resolved user code, and both
                // keys get the same value.
                editor.putString("user_codigo", clientCode)
                editor.putString("user_license_key", clientCode)
            } else if (activeUserCodigo.isNotBlank()) {
                editor.putString("user_codigo", activeUserCodigo)
                editor.putString("user_license_key", activeUserCodigo)
            }
            
            // Update user info from clientData
            if (clientData != null) {
                // The name field is preferred over nome and plan over plano, and blank values
                // never overwrite what is stored.
                val finalName = clientData.name ?: clientData.nome
                if (!finalName.isNullOrBlank()) editor.putString("user_name", finalName)
                val finalEmail = clientData.email
                if (!finalEmail.isNullOrBlank()) editor.putString("user_email", finalEmail)
                val finalPlan = clientData.plan ?: clientData.plano
                if (!finalPlan.isNullOrBlank()) editor.putString("user_plano", finalPlan)
            }
            
            // apply updates the in-memory preferences immediately and writes to disk in the
            // background, before onSuccess is called.
            editor.apply()
            
            onSuccess(daysAdded, formattedEnd)
        } else {
            if (errorMessage.value == null) {
                errorMessage.value = "Cupom inválido ou inativo no servidor."
            }
        }
    } catch (e: Exception) {
        // Failures outside the per-attempt try blocks, such as while saving or formatting, land
        // here with the exception text.
        errorMessage.value = "Erro ao processar cupom: ${e.message}"
    } finally {
        // This runs on every exit path, including the early returns on 403 or anti-fraud replies.
        isRedeeming.value = false
    }
}
