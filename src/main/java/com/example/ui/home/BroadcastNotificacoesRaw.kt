package com.example.ui.home

import com.example.api.ApiClient
import okhttp3.ResponseBody
import retrofit2.Response

/** Variante `notificacoes` do endpoint de notificações; devolve o body cru
 *  pra parsing manual. */
internal suspend fun broadcastNotificacoesRaw(
    userCode: String?
): Response<ResponseBody> =
    ApiClient.apiService.getNotificacoesRaw(userCode, userCode, "all")
