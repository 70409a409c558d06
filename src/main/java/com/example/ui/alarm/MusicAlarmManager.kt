/*
 * Keeps the user's music alarms as a JSON list in shared preferences, publishes them through a
 * StateFlow, and registers each enabled alarm with the system AlarmManager as a broadcast to
 * MusicAlarmReceiver. saveAlarm, deleteAlarm and toggleAlarm each build a new list, persist and
 * publish it through saveAlarmsInternal, then schedule or cancel the system registration for the
 * affected alarm. A regular registration uses the hash of the alarm id as request code and a
 * snooze uses the hash of the id plus "_snooze", so cancelAlarmInSystem removes both. When a
 * trigger arrives, onAlarmTriggered disables a one-time alarm or registers the next weekly
 * occurrence computed by calculateNextTriggerMillis.
 */
package com.example.ui.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import com.example.models.MusicAlarm
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Only getInstance can construct this, so callers share one in-memory list and one preferences
 * file.
 */
class MusicAlarmManager private constructor(private val context: Context) {

    companion object {
        private const val TAG = "MusicAlarmManager"
        private const val PREFS_NAME = "music_alarms_prefs"
        private const val KEY_ALARMS = "alarms_json"

        @Volatile
        private var instance: MusicAlarmManager? = null

        /**
         * Double-checked locking on the volatile field creates at most one instance, and it keeps
         * the application context rather than the caller's context.
         */
        fun getInstance(context: Context): MusicAlarmManager {
            return instance ?: synchronized(this) {
                instance ?: MusicAlarmManager(context.applicationContext).also { instance = it }
            }
        }
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    // Moshi serialization objects
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
    /**
     * The parameterized List<MusicAlarm> type lets Moshi read and write the element type, which a
     * plain List class would not carry.
     */
    private val listType = Types.newParameterizedType(List::class.java, MusicAlarm::class.java)
    private val adapter = moshi.adapter<List<MusicAlarm>>(listType)

    // Reactive list of saved alarms
    private val _alarms = MutableStateFlow<List<MusicAlarm>>(emptyList())
    /**
     * Read-only view; its value is replaced only by loadAlarms and saveAlarmsInternal, never
     * edited in place.
     */
    val alarms: StateFlow<List<MusicAlarm>> = _alarms.asStateFlow()

    init {
        // Loading in init means alarms already holds the stored or sample list when getInstance
        // returns; the preferences read happens on the calling thread.
        loadAlarms()
    }

    // -------------------------------------------------------------
    // Preferences load / save
    // -------------------------------------------------------------

    private fun loadAlarms() {
        val json = prefs.getString(KEY_ALARMS, null)
        // Saving the samples right away fixes their random ids, so later starts load the same
        // alarms instead of generating new ones.
        if (json.isNullOrBlank()) {
            // Nothing saved yet: pre-set sample alarms so the user sees them.
            val sampleAlarms = getDefaultSampleAlarms()
            _alarms.value = sampleAlarms
            saveAlarmsInternal(sampleAlarms)
        } else {
            try {
                // JSON that parses to null gives an empty list, not the samples; only a missing,
                // blank or unparseable value brings the samples back.
                val loadedList = adapter.fromJson(json) ?: emptyList()
                _alarms.value = loadedList
            } catch (e: Exception) {
                Log.e(TAG, "Error loading alarms from JSON", e)
                // Unparseable stored JSON is replaced by fresh samples and overwritten, so the
                // previous contents are not kept.
                _alarms.value = getDefaultSampleAlarms()
                saveAlarmsInternal(_alarms.value)
            }
        }
    }

    /**
     * Each call yields new random ids; Calendar weekday constants run from SUNDAY as 1 to SATURDAY
     * as 7.
     */
    private fun getDefaultSampleAlarms(): List<MusicAlarm> {
        return listOf(
            MusicAlarm(
                id = UUID.randomUUID().toString(),
                label = "Acordar Energizado",
                hour = 7,
                minute = 0,
                daysOfWeek = listOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY),
                isEnabled = true,
                targetVolumePercent = 30,
                volumeFadeInSeconds = 85
            ),
            MusicAlarm(
                id = UUID.randomUUID().toString(),
                label = "Alarme de Fim de Semana",
                hour = 9,
                minute = 0,
                daysOfWeek = listOf(Calendar.SATURDAY, Calendar.SUNDAY),
                isEnabled = false,
                targetVolumePercent = 60,
                volumeFadeInSeconds = 75
            )
        )
    }

    /**
     * The flow is updated only after toJson succeeds, so a serialization error leaves both the
     * stored JSON and the in-memory list unchanged; apply() writes to disk asynchronously.
     */
    private fun saveAlarmsInternal(list: List<MusicAlarm>) {
        try {
            val json = adapter.toJson(list)
            prefs.edit().putString(KEY_ALARMS, json).apply()
            _alarms.value = list
        } catch (e: Exception) {
            Log.e(TAG, "Error saving alarms to JSON", e)
        }
    }

    fun getAlarmById(id: String): MusicAlarm? {
        return _alarms.value.find { it.id == id }
    }

    /**
     * Upserts by id: an existing alarm is replaced in place, a new one goes to the front of the
     * list.
     */
    fun saveAlarm(alarm: MusicAlarm) {
        val current = _alarms.value.toMutableList()
        val index = current.indexOfFirst { it.id == alarm.id }
        if (index != -1) {
            current[index] = alarm
        } else {
            current.add(0, alarm)
        }
        
        saveAlarmsInternal(current)
        
        // Schedule or update the alarm in the system
        if (alarm.isEnabled) {
            scheduleAlarmInSystem(alarm)
        } else {
            cancelAlarmInSystem(alarm.id)
        }
    }

    /**
     * Cancelling first removes the system registration and any snooze; an unknown id just rewrites
     * the unchanged list.
     */
    fun deleteAlarm(alarmId: String) {
        cancelAlarmInSystem(alarmId)
        val updated = _alarms.value.filter { it.id != alarmId }
        saveAlarmsInternal(updated)
    }

    /**
     * An unknown id is ignored entirely, with nothing saved, scheduled or cancelled.
     */
    fun toggleAlarm(alarmId: String, isEnabled: Boolean) {
        val current = _alarms.value.toMutableList()
        val index = current.indexOfFirst { it.id == alarmId }
        if (index != -1) {
            val updatedAlarm = current[index].copy(isEnabled = isEnabled)
            current[index] = updatedAlarm
            saveAlarmsInternal(current)
            
            if (isEnabled) {
                scheduleAlarmInSystem(updatedAlarm)
            } else {
                cancelAlarmInSystem(alarmId)
            }
        }
    }

    // -------------------------------------------------------------
    // Scheduling inside the system's AlarmManager
    // -------------------------------------------------------------

    fun scheduleAlarmInSystem(alarm: MusicAlarm) {
        // Makes direct calls for disabled alarms a no-op, so only enabled alarms are ever
        // registered.
        if (!alarm.isEnabled) return

        val triggerMillis = calculateNextTriggerMillis(alarm)
        
        val intent = Intent(context, MusicAlarmReceiver::class.java).apply {
            action = "com.example.ui.alarm.ACTION_TRIGGER_ALARM"
            putExtra("extra_alarm_id", alarm.id)
        }

        // Request code and intent are identical on every call for the same id, so rescheduling
        // replaces the earlier registration instead of adding a second one.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            alarm.id.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        try {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerMillis,
                pendingIntent
            )
            Log.d(TAG, "Scheduled alarm '${alarm.label}' for $triggerMillis (${alarm.formattedTime})")
        } catch (e: SecurityException) {
            // When the exact-alarm call throws SecurityException, the same time is registered with
            // inexact set(), which the system may deliver later.
            Log.e(TAG, "SecurityException while scheduling exact alarm. Falling back to set()", e)
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerMillis, pendingIntent)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to schedule alarm in system", e)
        }
    }

    fun cancelAlarmInSystem(alarmId: String) {
        try {
            val intent = Intent(context, MusicAlarmReceiver::class.java).apply {
                action = "com.example.ui.alarm.ACTION_TRIGGER_ALARM"
                putExtra("extra_alarm_id", alarmId)
            }
            // Cancellation needs the same request code and an intent with the same action and
            // component as when scheduling; extras do not take part in the match.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                alarmId.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.cancel(pendingIntent)
            // and its pending snooze, registered under its own request code
            alarmManager.cancel(PendingIntent.getBroadcast(context, (alarmId + "_snooze").hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        } catch (e: Exception) {
            Log.e(TAG, "Error cancelling alarm pending intent", e)
        }
    }

    fun snoozeAlarm(alarmId: String, snoozeMinutes: Int) {
        // For example, snoozeMinutes 5 gives now plus 300,000 ms; the 1000L factor makes the
        // product a Long.
        val triggerMillis = System.currentTimeMillis() + (snoozeMinutes * 60 * 1000L)
        
        val intent = Intent(context, MusicAlarmReceiver::class.java).apply {
            action = "com.example.ui.alarm.ACTION_TRIGGER_ALARM"
            putExtra("extra_alarm_id", alarmId)
        }

        // A separate request code keeps the snooze from replacing the alarm's regular
        // registration; cancelAlarmInSystem(alarmId) cancels both.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            (alarmId + "_snooze").hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        try {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerMillis,
                pendingIntent
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error setting snooze alarm", e)
        }
    }

    /**
     * Re-registers each enabled alarm from the current list; disabled alarms are left as they are.
     */
    fun rescheduleAllAlarms() {
        _alarms.value.forEach { alarm ->
            if (alarm.isEnabled) {
                scheduleAlarmInSystem(alarm)
            }
        }
    }

    /**
     * If the trigger is handled within its own minute, the target with seconds zeroed is not after
     * now, so today is skipped and a Monday-only alarm moves to next Monday.
     */
    fun onAlarmTriggered(alarmId: String) {
        val alarm = getAlarmById(alarmId) ?: return
        if (alarm.daysOfWeek.isEmpty()) {
            // Non-recurring alarm: disable once fired
            toggleAlarm(alarmId, false)
        } else {
            // Recurring alarm: schedule the next occurrence
            scheduleAlarmInSystem(alarm)
        }
    }

    /**
     * Uses the default time zone; the result is epoch milliseconds for RTC_WAKEUP.
     */
    fun calculateNextTriggerMillis(alarm: MusicAlarm): Long {
        val calendar = Calendar.getInstance()
        val now = calendar.timeInMillis

        val target = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, alarm.hour)
            set(Calendar.MINUTE, alarm.minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        if (alarm.daysOfWeek.isEmpty()) {
            // One-time alarm: set to next occurrence today or tomorrow
            if (target.timeInMillis <= now) {
                target.add(Calendar.DAY_OF_YEAR, 1)
            }
            return target.timeInMillis
        } else {
            // Recurring alarm: find the nearest matching day of the week
            var daysToAdd = 0
            val currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

            // 1. Check if it's still possible TODAY
            if (alarm.daysOfWeek.contains(currentDayOfWeek) && target.timeInMillis > now) {
                return target.timeInMillis
            }

            // 2. Otherwise, find the next day in the future
            for (i in 1..7) {
                // Steps through the following weekdays wrapping Saturday (7) to Sunday (1): on
                // Friday (6), i=1 gives 7 and i=2 gives 1; i=7 returns today, giving a week ahead.
                val nextDay = (currentDayOfWeek - 1 + i) % 7 + 1 // Loops 1 to 7
                if (alarm.daysOfWeek.contains(nextDay)) {
                    daysToAdd = i
                    break
                }
            }

            // If no listed value is a weekday from 1 to 7, daysToAdd stays 0 and today's target is
            // returned even if it has already passed.
            target.add(Calendar.DAY_OF_YEAR, daysToAdd)
            return target.timeInMillis
        }
    }

    // Helper returning the next enabled alarm and the formatted time until it fires
    fun getNextUpcomingAlarmInfo(): Pair<MusicAlarm, String>? {
        val enabledAlarms = _alarms.value.filter { it.isEnabled }
        if (enabledAlarms.isEmpty()) return null

        val now = System.currentTimeMillis()
        // Picks the alarm with the earliest next trigger; the same time is computed again below
        // because minByOrNull returns only the alarm.
        val sorted = enabledAlarms.minByOrNull { calculateNextTriggerMillis(it) }
        if (sorted == null) return null

        val triggerMillis = calculateNextTriggerMillis(sorted)
        val diff = triggerMillis - now
        
        // Format time remaining (e.g. "3 h e 15 min")
        val diffMinutes = (diff / 60000).coerceAtLeast(1)
        val hours = diffMinutes / 60
        val mins = diffMinutes % 60

        val text = when {
            // For example, 12,300,000 ms is 205 minutes, giving "3 h e 25 min"; exactly 120
            // minutes gives "2 h".
            hours > 0 && mins > 0 -> "$hours h e $mins min"
            hours > 0 -> "$hours h"
            else -> "$mins min"
        }
        return Pair(sorted, text)
    }
}
