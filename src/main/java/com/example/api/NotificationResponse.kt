/*
 * Response model pairing a success flag with an optional notification list.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationResponse(
    val success: Boolean,
    val data: List<NotificationData>?
)
