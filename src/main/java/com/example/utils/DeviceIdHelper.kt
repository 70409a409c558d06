package com.example.utils

import android.content.Context
import android.provider.Settings
import com.example.api.ApiClient
import java.util.UUID

/**
 * Helper object to retrieve or generate a unique Device ID.
 */
object DeviceIdHelper {

    /**
     * Retrieves the device hardware ID (Android ID),
     * or falls back to a custom-saved/generated ID if empty.
     */
    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        
        // Use a previously saved custom ID if present
        val customId = prefs.getString("custom_device_id", null)
        if (!customId.isNullOrBlank()) {
            return customId
        }

        // Fetch actual hardware ID (Android ID)
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        return if (!androidId.isNullOrBlank() && androidId != "") {
            androidId
        } else {
            // Fallback: Generate and save a unique dynamic device code
            val newId = "dev_" + UUID.randomUUID().toString().take(12)
            prefs.edit().putString("custom_device_id", newId).apply()
            newId
        }
    }

    /**
     * Completely resets the app state and test-related data.
     */
    fun resetAllTestData(context: Context): String {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        
        // Generate a completely new unique HWID for a fresh device simulation
        val newDeviceId = "dev_" + UUID.randomUUID().toString().take(12)

        // Clear ALL app preferences
        prefs.edit().clear().apply()

        // Save the new random HWID
        prefs.edit().putString("custom_device_id", newDeviceId).apply()

        // Reset authentication token in ApiClient
        ApiClient.authToken = null

        return newDeviceId
    }
}
