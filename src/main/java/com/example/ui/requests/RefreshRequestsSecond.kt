/*
 * Forwards everything directly to fetchRequestsFromServer and adds no steps of its own, so it
 * behaves the same as refreshRequestsFirst.
 */
package com.example.ui.requests

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.api.MusicRequestItem

suspend fun refreshRequestsSecond(
    isRefreshingList: MutableState<Boolean>,
    sharedPref: SharedPreferences,
    deviceId: String,
    requestsList: MutableState<List<MusicRequestItem>>
) {
    fetchRequestsFromServer(isRefreshingList, sharedPref, deviceId, requestsList)

}
