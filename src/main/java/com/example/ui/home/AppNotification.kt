/*
 * Holds one notification; by default it is unread, of type "info", not a popup, and has no action
 * link or label.
 */
package com.example.ui.home

data class AppNotification(
    val id: String,
    val title: String,
    val message: String,
    val date: String,
    val type: String = "info",
    val isRead: Boolean = false,
    val actionUrl: String? = null,
    val actionLabel: String? = null,
    val isPopup: Boolean = false
)
