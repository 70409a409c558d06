/*
 * Reacts to boot, app-update, clock-change and timezone-change broadcasts by asking
 * MusicAlarmManager to reschedule all music alarms, and logs the result.
 */
package com.example.ui.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class MusicAlarmBootReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "MusicAlarmBootReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        Log.d(TAG, "Received action: $action, rescheduling alarms...")
        
        // Other actions are still logged above as received but trigger no rescheduling.
        when (action) {
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED -> {
                // Failures are caught and logged so that no exception escapes onReceive.
                try {
                    val alarmManager = MusicAlarmManager.getInstance(context)
                    alarmManager.rescheduleAllAlarms()
                    Log.d(TAG, "Successfully rescheduled all music alarms.")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to reschedule music alarms", e)
                }
            }
        }
    }
}
