/*
 * Turns fetched notification records into AppNotification values and passes the whole batch to the
 * view model in one addOrUpdateNotifications call.
 */
package com.example.ui.home

import com.example.api.NotificationData

internal fun addIncomingNotifications(
    incomingNotifs: List<NotificationData>,
    model: HomeViewModel
) {
    // A record with a null id gets "hb_notif_" plus its list position, so the first one becomes
    // hb_notif_0.
    val converted = incomingNotifs.mapIndexed { i, data ->
        AppNotification(
            id = data.id?.toString() ?: "hb_notif_$i",
            title = data.displayTitle,
            message = data.displayMessage,
            date = data.displayDate,
            type = data.displayType,
            isRead = data.isLida,
            actionUrl = data.displayActionUrl,
            actionLabel = data.displayActionLabel,
            isPopup = data.isPopup
        )
    }
    model.addOrUpdateNotifications(converted)
}
