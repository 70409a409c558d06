/*
 * Holds one music alarm as an immutable Moshi-serialisable record: its time, repeat days, what to
 * play (song or playlist fields, chosen by musicSource), fade-in, volume, snooze and vibration.
 * Two computed properties build display text from it: a zero-padded time and a Portuguese summary
 * of the repeat days.
 */
package com.example.models

import com.squareup.moshi.JsonClass

/**
 * If createdAt is not supplied, it defaults to the time the object is built.
 */
@JsonClass(generateAdapter = true)
data class MusicAlarm(
    val id: String,
    val label: String = "Acordar com Música",
    val hour: Int,
    val minute: Int,
    val daysOfWeek: List<Int> = emptyList(), // 1=Sunday, 2=Monday, 3=Tuesday, 4=Wednesday, 5=Thursday, 6=Friday, 7=Saturday
    val isEnabled: Boolean = true,
    val musicSource: MusicAlarmSource = MusicAlarmSource.SPECIFIC_SONG,
    val songId: String? = null,
    val songTitle: String? = null,
    val songArtist: String? = null,
    val songCoverUrl: String? = null,
    val songAudioUrl: String? = null,
    val playlistId: String? = null,
    val playlistTitle: String? = null,
    val volumeFadeInSeconds: Int = 30,
    val targetVolumePercent: Int = 85,
    val snoozeMinutes: Int = 5,
    val vibrate: Boolean = true,
    val createdAt: Long = System.currentTimeMillis()
) {
    /**
     * Get formatted time string "HH:MM" (e.g. "07:45")
     */
    val formattedTime: String
        get() = "%02d:%02d".format(hour, minute)

    /**
     * Get a descriptive summary of repeating days
     */
    val repeatDaysSummary: String
        get() {
            if (daysOfWeek.isEmpty()) return "Uma vez"
            if (daysOfWeek.size == 7) return "Todos os dias"
            
            val weekdays = listOf(2, 3, 4, 5, 6)
            val weekend = listOf(7, 1)
            
            // The size checks keep the preset labels exact: [2,3,4,5,6] gives "Dias úteis
            // (Seg-Sex)", but [2,3,4,5,6,7] fails size == 5 and falls through to the joined list.
            if (daysOfWeek.containsAll(weekdays) && daysOfWeek.size == 5) return "Dias úteis (Seg-Sex)"
            if (daysOfWeek.containsAll(weekend) && daysOfWeek.size == 2) return "Fins de semana (Sáb-Dom)"
            
            val dayNames = mapOf(
                1 to "Dom",
                2 to "Seg",
                3 to "Ter",
                4 to "Qua",
                5 to "Qui",
                6 to "Sex",
                7 to "Sáb"
            )
            // Days are sorted before naming, so [6,2,4] gives "Seg, Qua, Sex". mapNotNull drops
            // any value outside 1–7.
            return daysOfWeek.sorted().mapNotNull { dayNames[it] }.joinToString(", ")
        }
}
