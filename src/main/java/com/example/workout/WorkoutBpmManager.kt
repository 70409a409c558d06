/*
 * Tracks a workout session by counting steps and turning them into a rolling cadence. Steps come
 * from the step detector, or else from jumps in accelerometer magnitude. All session data sits in
 * one WorkoutSessionState inside a StateFlow: startWorkout resets it and registers the listener, a
 * one-second coroutine loop advances duration and calories, and each step updates the count, the
 * cadence and, under auto-cadence, the target BPM. stopWorkout cancels the loop and unregisters
 * the listener. Song tempos are guessed from keywords so lists can be filtered and ordered around
 * a target.
 */
package com.example.workout

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.example.models.Song
import kotlin.math.abs
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The constructor is private, so callers obtain the single shared instance through getInstance.
 */
class WorkoutBpmManager private constructor(private val context: Context) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val stepDetectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)
    private val accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    private val _sessionState = MutableStateFlow(WorkoutSessionState())
    val sessionState: StateFlow<WorkoutSessionState> = _sessionState.asStateFlow()

    private val scope = CoroutineScope(Dispatchers.Default)
    private var timerJob: Job? = null

    // Step History buffer to calculate rolling cadence
    private val stepTimestamps = mutableListOf<Long>()
    /**
     * Starts near gravity so that the first reading from a device at rest yields a small delta
     * instead of a false step.
     */
    private var lastAccelMagnitude = 9.8f
    private var lastStepDetectTime = 0L

    companion object {
        @Volatile
        private var instance: WorkoutBpmManager? = null

        fun getInstance(context: Context): WorkoutBpmManager {
            return instance ?: synchronized(this) {
                // The volatile read skips the lock once the instance is set, and the second check
                // inside synchronized stops two threads creating two instances; applicationContext
                // avoids retaining an Activity.
                instance ?: WorkoutBpmManager(context.applicationContext).also { instance = it }
            }
        }

        /**
         * Estimates the active running BPM of a music track based on its genres,
         * last.fm tags and titles.
         */
        fun estimateSongBpm(song: Song): Int {
            val gen = song.genre?.lowercase() ?: ""
            val tags = song.lastfmTags?.lowercase() ?: ""
            val title = song.title.lowercase()
            val combined = "$gen $tags $title"

            // Branches are tested in order and the first hit wins, on plain substrings: "dance
            // pop" gives 138 because dance is checked before pop, and a title containing "graphic"
            // matches "rap" for 140.
            return when {
                combined.contains("hardstyle") || combined.contains("drum and bass") || combined.contains("dnb") || combined.contains("sprint") -> 175
                combined.contains("hiit") || combined.contains("hyper") || combined.contains("rave") || combined.contains("workout") -> 165
                combined.contains("techno") || combined.contains("trance") || combined.contains("electronic") || combined.contains("edm") || combined.contains("dance") -> 138
                combined.contains("house") || combined.contains("pop") || combined.contains("funk") || combined.contains("disco") -> 128
                combined.contains("rock") || combined.contains("metal") || combined.contains("punk") -> 132
                combined.contains("hip hop") || combined.contains("rap") || combined.contains("trap") -> 140
                combined.contains("reggae") || combined.contains("r&b") || combined.contains("latin") || combined.contains("sertanejo") -> 110
                combined.contains("acoustic") || combined.contains("lo-fi") || combined.contains("chill") || combined.contains("slow") || combined.contains("jazz") -> 85
                else -> (abs(song.id.hashCode()) % 45) + 105 // Deterministic pseudo-random BPM between 105 - 149
            }
        }
    }

    /**
     * Does nothing if a session is already active; otherwise it resets the step buffer and state.
     * The default target is the preset midpoint, e.g. JOGGING gives (120 + 140) / 2 = 130.
     */
    fun startWorkout(preset: WorkoutPacePreset = WorkoutPacePreset.JOGGING, targetBpm: Int = (preset.bpmMin + preset.bpmMax) / 2) {
        if (_sessionState.value.isActive) return

        stepTimestamps.clear()
        _sessionState.value = WorkoutSessionState(
            isActive = true,
            preset = preset,
            targetBpm = targetBpm,
            totalSteps = 0,
            durationSeconds = 0L,
            caloriesBurned = 0.0
        )

        // Register real hardware step sensors. From Android 10 the step detector needs
        // ACTIVITY_RECOGNITION; without it the accelerometer path runs.
        val stepDetectorAllowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED
        // If neither sensor exists, no steps are counted, but the timer still advances duration
        // and calories.
        if (stepDetectorSensor != null && stepDetectorAllowed) {
            sensorManager.registerListener(this, stepDetectorSensor, SensorManager.SENSOR_DELAY_UI)
        } else if (accelSensor != null) {
            // Fall back to accelerometer peaks if no step detector sensor can be used
            sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_GAME)
        }

        // Start workout timer job
        timerJob?.cancel()
        timerJob = scope.launch {
            while (isActive && _sessionState.value.isActive) {
                delay(1000)
                // Calories are recomputed from totals on each tick rather than accumulated: 1000
                // steps at 600 s gives 1000 * 0.045 + 600 * 0.05 = 75.0.
                _sessionState.update { current ->
                val nextDur = current.durationSeconds + 1
                
                // Simple estimate model for calories burned
                val dynamicCal = (current.totalSteps * 0.045) + (nextDur * 0.05)
                
                current.copy(
                    durationSeconds = nextDur,
                    caloriesBurned = dynamicCal
                )
                }
            }
        }
    }

    /**
     * Works with or without an active session; customBpm overrides the preset midpoint, and under
     * AUTO_CADENCE the next step above 70 spm replaces the target again.
     */
    fun setTargetPreset(preset: WorkoutPacePreset, customBpm: Int? = null) {
        val targetBpm = customBpm ?: (preset.bpmMin + preset.bpmMax) / 2
        _sessionState.value = _sessionState.value.copy(
            preset = preset,
            targetBpm = targetBpm
        )
    }

    fun stopWorkout() {
        timerJob?.cancel()
        sensorManager.unregisterListener(this)
        // Only the flag is cleared, so steps, duration and calories stay readable until the next
        // startWorkout resets them.
        _sessionState.value = _sessionState.value.copy(isActive = false)
    }

    /**
     * Returns the songs whose estimated BPM is within tolerance of the target, closest first
     */
    fun filterSongsByWorkoutBpm(songs: List<Song>, targetBpm: Int, tolerance: Int = 18): List<Song> {
        // Return sorted matches
        val matchingSongs = songs.sortedBy { song ->
            val bpm = estimateSongBpm(song)
            abs(bpm - targetBpm)
        }.filter { song ->
            val bpm = estimateSongBpm(song)
            // Sorting before filtering keeps closest-first order; the band is inclusive, so target
            // 130 with tolerance 18 keeps estimates from 112 to 148.
            abs(bpm - targetBpm) <= tolerance
        }

        // If no matched songs under tolerance, supply the 15 closest songs instead
        if (matchingSongs.isEmpty()) {
            // A non-empty input never yields an empty result: with no song in the band, up to 15
            // nearest songs come back, closest first.
            return songs.sortedBy { song ->
                abs(estimateSongBpm(song) - targetBpm)
            }.take(15)
        }
        return matchingSongs
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // Events arriving outside an active session are dropped, so counts only change between
        // startWorkout and stopWorkout.
        if (event == null || !_sessionState.value.isActive) return

        val now = System.currentTimeMillis()
        if (event.sensor.type == Sensor.TYPE_STEP_DETECTOR) {
            registerStep(now)
        } else if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            // Detect rhythmic peaks (steps) from accelerometer shakes
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            // The magnitude includes gravity, so steps show up as jumps between consecutive
            // samples rather than as absolute values.
            val accel = sqrt(x * x + y * y + z * z)
            val delta = abs(accel - lastAccelMagnitude)
            lastAccelMagnitude = accel

            // Threshold heuristic to recognize a pace beat signature
            if (delta > 3.8f && now - lastStepDetectTime > 250L) {
                // Requiring more than 250 ms since the last detected step keeps this path below
                // 240 steps per minute, so one jolt spanning several samples counts once.
                lastStepDetectTime = now
                registerStep(now)
            }
        }
    }

    private fun registerStep(timestamp: Long) {
        stepTimestamps.add(timestamp)

        // Keep list within a rolling 12-second window for smooth results
        val cutoff = timestamp - 12000
        // Pruning on every step keeps 12 seconds of history, so cadence reflects recent pace and
        // the list cannot grow without bound.
        stepTimestamps.removeAll { it < cutoff }

        // Calculate steps per minute (cadence)
        val spm = if (stepTimestamps.size >= 2) {
            // A one-second floor keeps bursts from inflating cadence. For example, 21 steps
            // (20 intervals) spanning 10 s gives 20 / 10 * 60 = 120 spm.
            val elapsedMs = (timestamp - stepTimestamps.first()).coerceAtLeast(1000L)
            val elapsedSec = elapsedMs / 1000f
            val beats = (stepTimestamps.size - 1).toFloat()
            (beats / elapsedSec * 60f).toInt().coerceIn(40, 220)
        } else {
            // With fewer than two steps in the window there is no interval to measure, so the
            // previous cadence is kept.
            _sessionState.value.currentCadenceSpm
        }

        val current = _sessionState.value
        
        // Auto-mapping: if auto-cadence is on, target is matched directly to step cadence
        val nextTarget = if (current.preset == WorkoutPacePreset.AUTO_CADENCE && spm > 70) {
            // Under AUTO_CADENCE, a cadence above 70 spm becomes the target directly; for example,
            // 168 spm sets targetBpm to 168. A slower cadence leaves the previous target.
            spm
        } else {
            current.targetBpm
        }

        // Every call adds exactly one to totalSteps, however many timestamps the window holds.
        _sessionState.value = current.copy(
            totalSteps = current.totalSteps + 1,
            currentCadenceSpm = spm,
            targetBpm = nextTarget
        )
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
