package com.example.ui.home

import com.example.api.ApiClient
import okhttp3.ResponseBody
import retrofit2.Response

/** Mesma coisa pra variante PHP do endpoint `notificacoes`. */
internal suspend fun broadcastNotificacoesPhpRaw(
    userCode: String?
): Response<ResponseBody> =
    ApiClient.apiService.getNotificacoesPhpRaw(userCode, userCode, "all")
