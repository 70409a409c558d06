/*
 * Passes its four arguments unchanged and in the same order to fetchRequestsFromServer, so its
 * effect on the flag, preferences and list is exactly that call's.
 */
package com.example.ui.requests

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.api.MusicRequestItem

suspend fun refreshRequestsFirst(
    isRefreshingList: MutableState<Boolean>,
    sharedPref: SharedPreferences,
    deviceId: String,
    requestsList: MutableState<List<MusicRequestItem>>
) {
    fetchRequestsFromServer(isRefreshingList, sharedPref, deviceId, requestsList)
}
