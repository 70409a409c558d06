/*
 * Keeps listening statistics in a private SharedPreferences file: total plays, listening seconds,
 * a daily streak, per-song stats and counts by time of day and weekday. One shared instance is
 * built from the application context, and its constructor updates the streak before any other
 * call. recordSongPlay and recordListeningDuration only add to stored counters, with the per-song
 * stats kept as one JSON string. getSummary reads everything back into a ListeningSummary, and
 * resetStats wipes every key.
 */
package com.example.ui.stats

import android.content.Context
import com.example.models.Song
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The constructor is private, so instances come only from getInstance.
 */
class ListeningStatsManager private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("listening_stats_prefs", Context.MODE_PRIVATE)

    init {
        // Initialize and verify streak on creation
        checkAndUpdateStreak()
    }

    /**
     * Runs only from init, so the streak moves at most once per instance, not on each play. If the
     * stored date is the day before today, a streak of 3 becomes 4; a gap of two or more days
     * resets it to 1; the same day writes nothing.
     */
    private fun checkAndUpdateStreak() {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val lastDate = prefs.getString("last_active_date", "") ?: ""
        // A missing key reads as a streak of 1.
        var streak = prefs.getInt("streak_days", 1)

        if (lastDate.isEmpty()) {
            // First time or no prior records, start a fresh streak
            prefs.edit()
                .putString("last_active_date", today)
                .putInt("streak_days", 1)
                .apply()
        } else if (lastDate != today) {
            // Calculate yesterday or past date diff
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // If parsing fails, the stored streak is kept, but today's date is still written
            // below.
            try {
                val lastDateObj = sdf.parse(lastDate)
                val todayObj = sdf.parse(today)
                if (lastDateObj != null && todayObj != null) {
                    // A clock set backwards gives a gap of zero or less, which keeps the streak
                    // while the stored date moves to today.
                    val diffInMillis = todayObj.time - lastDateObj.time
                    // Rounded so that 23- or 25-hour days (DST changes) still count as one day
                    val diffInDays = Math.round(diffInMillis / (1000.0 * 60 * 60 * 24))

                    streak = when {
                        diffInDays == 1L -> streak + 1 // played yesterday -> streak goes up!
                        diffInDays > 1L -> 1 // missed one or more days -> streak reset!
                        else -> streak
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            prefs.edit()
                .putString("last_active_date", today)
                .putInt("streak_days", streak)
                .apply()
        }
    }

    /**
     * Each play adds one to the global count, 180 seconds to the song's entry, and one to the
     * current time-of-day and weekday buckets. Every counter is a separate read then apply, with
     * no locking between them.
     */
    fun recordSongPlay(song: Song) {
        // The total listening time comes from recordListeningDuration only, so a play's time is
        // counted once; getSummary still counts at least 3 minutes per play.
        val playCount = prefs.getInt("total_songs_played", 0)
        prefs.edit()
            .putInt("total_songs_played", playCount + 1)
            .apply()

        // Update specific song plays list
        val currentList = getSongStatsList().toMutableList()
        // Songs are matched by id; if the list held the same id twice, only the first entry would
        // be updated.
        val existingIndex = currentList.indexOfFirst { it.id == song.id }
        if (existingIndex >= 0) {
            val editSong = currentList[existingIndex]
            currentList[existingIndex] = editSong.copy(
                playCount = editSong.playCount + 1,
                totalSeconds = editSong.totalSeconds + 180
            )
        } else {
            // A null cover is stored as an empty string and a null genre as "Geral".
            currentList.add(SongStats(
                id = song.id,
                title = song.title,
                artist = song.artist,
                coverUrl = song.coverUrl ?: "",
                genre = song.genre ?: "Geral",
                playCount = 1,
                totalSeconds = 180
            ))
        }

        saveSongStatsList(currentList)

        // Record Time of Day / Day of Week
        val cal = Calendar.getInstance()
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        // Hours 5–11, 12–17 and 18–23 map to their buckets, and 0–4 falls to "Madrugada"; a play
        // at 3h counts there.
        val timeOfDay = when (hour) {
            in 5..11 -> "Manhã"
            in 12..17 -> "Tarde"
            in 18..23 -> "Noite"
            else -> "Madrugada"
        }
        // The key is built from the bucket name, for example "tod_Tarde", and getSummary reads the
        // same names back.
        val todCount = prefs.getInt("tod_$timeOfDay", 0)
        prefs.edit().putInt("tod_$timeOfDay", todCount + 1).apply()

        val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
        val dowName = when (dayOfWeek) {
            Calendar.SUNDAY -> "Domingo"
            Calendar.MONDAY -> "Segunda"
            Calendar.TUESDAY -> "Terça"
            Calendar.WEDNESDAY -> "Quarta"
            Calendar.THURSDAY -> "Quinta"
            Calendar.FRIDAY -> "Sexta"
            Calendar.SATURDAY -> "Sábado"
            else -> "Sexta"
        }
        val dowCount = prefs.getInt("dow_$dowName", 0)
        prefs.edit().putInt("dow_$dowName", dowCount + 1).apply()
    }

    /**
     * Zero or negative durations are ignored, and positive ones are added to the running total of
     * seconds.
     */
    fun recordListeningDuration(seconds: Long) {
         if (seconds <= 0L) return
         val current = prefs.getLong("total_listening_seconds", 0L)
         prefs.edit().putLong("total_listening_seconds", current + seconds).apply()
    }

    /**
     * Returns an empty list when nothing is stored or the JSON cannot be parsed. A later save
     * would then replace the stored string with a list holding only the new play. Missing fields
     * fall back to empty strings and zeros.
     */
    private fun getSongStatsList(): List<SongStats> {
        val jsonString = prefs.getString("song_stats_list", null) ?: return emptyList()
        val list = mutableListOf<SongStats>()
        try {
            val jsonArray = JSONArray(jsonString)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                list.add(SongStats(
                    id = obj.optString("id", ""),
                    title = obj.optString("title", ""),
                    artist = obj.optString("artist", ""),
                    coverUrl = obj.optString("coverUrl", ""),
                    genre = obj.optString("genre", ""),
                    playCount = obj.optInt("playCount", 0),
                    totalSeconds = obj.optLong("totalSeconds", 0L)
                ))
            }
        } catch (e: Exception) {
            return emptyList()
        }
        return list
    }

    /**
     * Rewrites the whole list on every call; if building the JSON fails, the previously stored
     * string stays as it was.
     */
    private fun saveSongStatsList(list: List<SongStats>) {
        try {
            val jsonArray = JSONArray()
            for (song in list) {
                val obj = JSONObject().apply {
                    put("id", song.id)
                    put("title", song.title)
                    put("artist", song.artist)
                    put("coverUrl", song.coverUrl)
                    put("genre", song.genre)
                    put("playCount", song.playCount)
                    put("totalSeconds", song.totalSeconds)
                }
                jsonArray.put(obj)
            }
            prefs.edit().putString("song_stats_list", jsonArray.toString()).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getSummary(): ListeningSummary {
        val totalSeconds = prefs.getLong("total_listening_seconds", 0L)
        // Integer division truncates, so 179 seconds gives 2 minutes.
        val totalMinutes = totalSeconds / 60L
        val totalPlayed = prefs.getInt("total_songs_played", 0)
        val streak = prefs.getInt("streak_days", 1)

        // Songs rank by play count; artists and genres rank by the sum of their songs' plays, and
        // blank genres are grouped as "Outros". Each list keeps at most five entries. The sorts
        // are stable, so ties keep the order in which songs were first stored.
        val allSongs = getSongStatsList()

        // top 5 songs
        val topSongs = allSongs.sortedByDescending { it.playCount }.take(5)

        // group by artists
        val topArtists = allSongs.groupBy { it.artist }
            .mapValues { entry -> entry.value.sumOf { it.playCount } }
            .toList()
            .sortedByDescending { it.second }
            .take(5)

        // group by genre
        val topGenres = allSongs.groupBy { if (it.genre.isBlank()) "Outros" else it.genre }
            .mapValues { entry -> entry.value.sumOf { it.playCount } }
            .toList()
            .sortedByDescending { it.second }
            .take(5)

        // Get peak listening times
        var maxTod = "Noite"
        var maxTodCount = -1
        // Starting at -1 makes the first name win when every count is zero, so with no plays the
        // result is "Manhã". On a tie, the name earlier in this list wins.
        listOf("Manhã", "Tarde", "Noite", "Madrugada").forEach { name ->
            val count = prefs.getInt("tod_$name", 0)
            if (count > maxTodCount) {
                maxTodCount = count
                maxTod = name
            }
        }

        var maxDow = "Sexta"
        var maxDowCount = -1
        // The same rule applies here, so with no plays the result is "Segunda".
        listOf("Segunda", "Terça", "Quarta", "Quinta", "Sexta", "Sábado", "Domingo").forEach { name ->
            val count = prefs.getInt("dow_$name", 0)
            if (count > maxDowCount) {
                maxDowCount = count
                maxDow = name
            }
        }

        // Plays count for at least 3 minutes each: 10 plays with 600 recorded seconds give max(10,
        // 30) = 30 minutes.
        return ListeningSummary(
            totalTimeMinutes = totalMinutes.coerceAtLeast(totalPlayed * 3L), // multiply total plays by estimated duration as a minimum gauge
            totalSongsPlayed = totalPlayed,
            streakDays = streak,
            topSongs = topSongs,
            topArtists = topArtists,
            topGenres = topGenres,
            favoriteTimeOfDay = maxTod,
            favoriteDayOfWeek = maxDow
        )
    }

    // Helper to reset stats
    fun resetStats() {
        // Clears every key, including the streak date, so getSummary then reports a streak of 1
        // and zero totals.
        prefs.edit().clear().apply()
    }

    companion object {
        @Volatile
        private var INSTANCE: ListeningStatsManager? = null

        /**
         * The volatile field and the second null check inside the lock mean that two concurrent
         * first calls build one instance. Holding the application context keeps the singleton from
         * retaining an Activity.
         */
        fun getInstance(context: Context): ListeningStatsManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ListeningStatsManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
