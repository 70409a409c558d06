package com.example.ui.home

import com.example.api.ApiClient
import okhttp3.ResponseBody
import retrofit2.Response

/** Caminho sem DTO — devolve o body cru pra parsing manual. */
internal suspend fun broadcastNotificationsRaw(
    userCode: String?
): Response<ResponseBody> =
    ApiClient.apiService.getNotificationsRaw(userCode, userCode, "all")
