/*
 * Turns proximity and accelerometer readings into media-control gestures: a brief wave skips, a
 * longer hover toggles playback, flipping face down pauses and face up resumes, and a double shake
 * skips or shuffles. One shared instance holds the configuration, persisted in SharedPreferences
 * and exposed as a StateFlow, and routes detected gestures to nullable callbacks set by the
 * caller. startListening registers only the sensors the enabled gestures need and takes a partial
 * wake lock; stopListening undoes both and clears detection state. onSensorChanged keeps its
 * proximity, flip and shake trackers in plain fields with no locking between events.
 */
package com.example.sensor

import android.content.Context
import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.abs

/**
 * The constructor is private, so instances come only from getInstance.
 */
class PocketGestureManager private constructor(private val context: Context) : SensorEventListener {

    companion object {
        @Volatile
        private var instance: PocketGestureManager? = null

        /**
         * The unlocked read returns the cached instance cheaply, and the second check inside the
         * lock stops two threads that both saw null from each building a manager. Only the
         * application context is kept, so a passed-in Activity is not retained.
         */
        fun getInstance(context: Context): PocketGestureManager {
            return instance ?: synchronized(this) {
                instance ?: PocketGestureManager(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * The sensor service uses a hard cast, so construction throws if it is missing; the power
     * manager uses as?, and null there just means no wake lock is taken.
     */
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
    /**
     * Created on the first startListening and reused afterwards.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Must stay declared above _config, whose initializer calls loadConfig and reads prefs.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("pocket_gestures_prefs", Context.MODE_PRIVATE)

    // Sensors
    private val proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    /**
     * Either sensor may be null on devices without it; every use goes through ?.let, and the
     * gestures relying on a missing sensor never fire.
     */
    private val accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    // Configuration State
    private val _config = MutableStateFlow(loadConfig())
    /**
     * Read-only view; the value changes only through updateConfig.
     */
    val config: StateFlow<PocketGestureConfig> = _config.asStateFlow()

    private val _isListening = MutableStateFlow(false)
    /**
     * startListening and stopListening check this flag, so repeated calls to either are no-ops.
     */
    val isListening: StateFlow<Boolean> = _isListening.asStateFlow()

    // Callbacks
    var onSkipNext: (() -> Unit)? = null
    /**
     * Each callback runs from onSensorChanged right after the haptic pulse; if it is null the
     * gesture is still detected and still vibrates.
     */
    var onTogglePlayPause: (() -> Unit)? = null
    var onPause: (() -> Unit)? = null
    var onResume: (() -> Unit)? = null
    var onShuffle: (() -> Unit)? = null

    // Proximity state trackers
    private var isProximityNear = false
    /**
     * proximityCoverStartTime is when the sensor went near and is used to time the cover;
     * lastProximityEventTime is when a wave or hover last fired.
     */
    private var proximityCoverStartTime = 0L
    private var lastProximityEventTime = 0L

    // Flip states trackers
    private var isFaceDown = false
    /**
     * Starting at 0 lets the first flip pass the 600 ms spacing check at once.
     */
    private var lastFlipTime = 0L
    /**
     * Readings in neither the face-down nor the face-up band leave both counters unchanged, so a
     * tilted sample between two face-down ones does not break the run.
     */
    private var consecutiveFaceDownReadings = 0
    private var consecutiveFaceUpReadings = 0

    // Shake states trackers
    private var lastShakeTime = 0L
    /**
     * lastShakeSampleTime is the last jolt above the threshold; lastShakeTime is the last shake
     * that fired an action.
     */
    private var lastShakeSampleTime = 0L
    private var shakeCount = 0

    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f
    /**
     * When false, the next accelerometer sample only becomes the baseline, so the first delta is
     * not measured against zeros or values from an earlier session.
     */
    private var isInitialized = false

    /**
     * Defaults here match the data class defaults, so an empty preferences file yields the same
     * config as PocketGestureConfig().
     */
    private fun loadConfig(): PocketGestureConfig {
        return PocketGestureConfig(
            waveToSkipEnabled = prefs.getBoolean("wave_to_skip", false),
            shakeToShuffleEnabled = prefs.getBoolean("shake_to_shuffle", false),
            shakeToSkipEnabled = prefs.getBoolean("shake_to_skip", false),
            flipToPauseEnabled = prefs.getBoolean("flip_to_pause", false),
            hapticFeedbackEnabled = prefs.getBoolean("haptic_feedback", true),
            shakeSensitivity = prefs.getFloat("shake_sensitivity", 6.5f)
        )
    }

    /**
     * The flow value is set before restarting so startListening sees the new flags; apply writes
     * to disk asynchronously. If any gesture is enabled this starts listening even when the
     * manager was not listening before.
     */
    fun updateConfig(newConfig: PocketGestureConfig) {
        _config.value = newConfig
        prefs.edit()
            .putBoolean("wave_to_skip", newConfig.waveToSkipEnabled)
            .putBoolean("shake_to_shuffle", newConfig.shakeToShuffleEnabled)
            .putBoolean("shake_to_skip", newConfig.shakeToSkipEnabled)
            .putBoolean("flip_to_pause", newConfig.flipToPauseEnabled)
            .putBoolean("haptic_feedback", newConfig.hapticFeedbackEnabled)
            .putFloat("shake_sensitivity", newConfig.shakeSensitivity)
            .apply()

        // Restart listeners so sensor registrations match the new enabled set
        if (!newConfig.anyGestureEnabled) {
            stopListening()
        } else {
            // The stop is needed because startListening returns early while already listening,
            // which would leave the old sensor registrations in place.
            stopListening()
            startListening()
        }
    }

    /**
     * Start sensor polling
     */
    fun startListening() {
        if (_isListening.value) return
        if (!_config.value.anyGestureEnabled) return

        // Acquire a non-reference-counted wake lock so sensor events keep arriving
        try {
            // Because the lock is not reference counted, the single release in stopListening frees
            // it however many times acquire ran.
            if (wakeLock == null) {
                // Partial wake lock keeps the CPU running for sensor callbacks
                wakeLock = powerManager?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MusicPlayer:PocketGesturesWakeLock")
                wakeLock?.setReferenceCounted(false)
            }
            // Hold the wakelock while listening, for at most one hour
            wakeLock?.acquire(60 * 60 * 1000L)
        } catch (e: Exception) {
            Log.e("PocketGestureManager", "Failed to acquire wakeLock: ${e.message}")
        }

        // Proximity also feeds flip detection, whose face-down and face-up thresholds change while
        // the sensor is covered.
        if (_config.value.waveToSkipEnabled || _config.value.flipToPauseEnabled) {
            proximitySensor?.let {
                sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
            }
        }

        // Flip and both shake gestures read the accelerometer.
        if (_config.value.flipToPauseEnabled || _config.value.shakeToSkipEnabled || _config.value.shakeToShuffleEnabled) {
            accelerometerSensor?.let {
                sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
            }
        }

        _isListening.value = true
        // Forces the first accelerometer sample after a start to serve as the baseline.
        isInitialized = false

        Log.d("PocketGestureManager", "Started listening to sensors (Proximity: ${proximitySensor != null}, Accel: ${accelerometerSensor != null})")
    }

    /**
     * Stop sensor polling
     */
    fun stopListening() {
        if (!_isListening.value) return

        try {
            // Unregistering this listener without naming a sensor drops both proximity and
            // accelerometer registrations at once.
            sensorManager.unregisterListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // The isHeld check covers a lock whose timed acquire has already lapsed.
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        _isListening.value = false
        // Timestamps and shakeCount are not reset, so cooldowns still count from the previous
        // session.
        isProximityNear = false
        isFaceDown = false
        proximityCoverStartTime = 0L
        isInitialized = false
        consecutiveFaceDownReadings = 0
        consecutiveFaceUpReadings = 0

        Log.d("PocketGestureManager", "Stopped listening to sensors")
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return

        // One snapshot is used for the whole event, so a concurrent updateConfig cannot mix old
        // and new flags within it.
        val currentCfg = _config.value
        if (!currentCfg.anyGestureEnabled) return

        // All timing here uses wall-clock milliseconds rather than the event timestamp.
        val now = System.currentTimeMillis()

        when (event.sensor.type) {
            Sensor.TYPE_PROXIMITY -> {
                if (!currentCfg.waveToSkipEnabled && !currentCfg.flipToPauseEnabled) return

                val distance = event.values[0]
                // The range picks the rule: a binary sensor with range 1.0 reports 0 near and 1
                // far, so near means below 0.5; with range 5 the 70% bound is 3.5, so below 4.0
                // governs; with range 10 the bound is 7, so any distance below 7 counts as near.
                val mRange = event.sensor.maximumRange

                // Proximity "near" detection for both binary and distance-reporting sensors
                val isNear = if (mRange <= 1.0f) {
                    // Sensors with a range of at most 1.0: near is below 0.5
                    distance < 0.5f || distance == 0f
                } else {
                    // Wider ranges: near is below 4.0 or below 70% of the maximum range
                    distance < 4.0f || distance < 0.7f * mRange || distance == 0f
                }

                // Only edges change state, so repeated near readings do not move the cover start
                // time.
                if (isNear && !isProximityNear) {
                    // Cover state initiated
                    isProximityNear = true
                    proximityCoverStartTime = now
                } else if (!isNear && isProximityNear) {
                    // Uncover state initiated, let's determine duration
                    val duration = now - proximityCoverStartTime
                    // Worked cases: a 400 ms cover skips, a 2000 ms cover toggles playback, while
                    // 1150 ms (between the two ranges) or 4000 ms does nothing.
                    isProximityNear = false

                    if (!isFaceDown) { // Don't trigger cover wave when face down to avoid conflict
                        // lastProximityEventTime moves only when a gesture fires, so uncovers
                        // within 300 ms of a fired wave or hover are ignored.
                        if (currentCfg.waveToSkipEnabled && (now - lastProximityEventTime > 300L)) {
                            // If duration is typical wave (30ms to 1100ms): Quick skip swipe
                            if (duration in 30..1100L) {
                                Log.d("PocketGestureManager", "Wave gesture detected! Duration: ${duration}ms -> Skipping to next track")
                                // Each gesture uses its own pulse length (65 skip, 100 toggle, 70
                                // pause, 40 resume, 90 shake), so the user can tell which one was
                                // recognised.
                                triggerHaptic(65)
                                onSkipNext?.invoke()
                                lastProximityEventTime = now
                            }
                            // If duration is longer hover (1200ms to 3500ms): Toggle Play/Pause
                            else if (duration in 1200..3500L) {
                                Log.d("PocketGestureManager", "Hover gesture detected! Duration: ${duration}ms -> Toggling Play/Pause")
                                triggerHaptic(100)
                                onTogglePlayPause?.invoke()
                                lastProximityEventTime = now
                            }
                        }
                    }
                }
            }
            // Values are in m/s² including gravity, so a phone lying face up reads z near +9.8 and
            // face down near -9.8.
            Sensor.TYPE_ACCELEROMETER -> {
                val x = event.values[0]
                val y = event.values[1]
                val z = event.values[2]

                if (!isInitialized) {
                    lastX = x
                    lastY = y
                    lastZ = z
                    isInitialized = true
                    return
                }

                // 1. FLIP-TO-PAUSE DETECTION
                if (currentCfg.flipToPauseEnabled) {
                    // Face down: Z below -4.0, or below -2.0 while the proximity sensor is covered.
                    // Face up: Z above 1.5, or above 3.0 while the proximity sensor is covered.
                    val isFacingDown = (z < -4.0f) || (isProximityNear && z < -2.0f)
                    // Covering the sensor loosens the face-down test and tightens the face-up one:
                    // z = -3 counts as face down only while covered, and z = 2 counts as face up
                    // only while uncovered.
                    val isFacingUp = (z > 1.5f) && (!isProximityNear || z > 3.0f)

                    if (isFacingDown) {
                        consecutiveFaceDownReadings++
                        consecutiveFaceUpReadings = 0
                    } else if (isFacingUp) {
                        consecutiveFaceUpReadings++
                        consecutiveFaceDownReadings = 0
                    }

                    // Require 2 consecutive readings to register a flip
                    if (consecutiveFaceDownReadings >= 2 && !isFaceDown && (now - lastFlipTime > 600)) {
                        // Example: two samples at z = -9 bring the count to 2, and pause fires if
                        // over 600 ms have passed since the last flip; isFaceDown then blocks
                        // repeats until two face-up samples resume.
                        isFaceDown = true
                        lastFlipTime = now
                        Log.d("PocketGestureManager", "Flip face-down confirmed -> Pausing")
                        triggerHaptic(70)
                        onPause?.invoke()
                    } else if (consecutiveFaceUpReadings >= 2 && isFaceDown && (now - lastFlipTime > 600)) {
                        isFaceDown = false
                        lastFlipTime = now
                        Log.d("PocketGestureManager", "Flip face-up confirmed -> Resuming")
                        triggerHaptic(40)
                        onResume?.invoke()
                    }
                }

                // 2. SHAKE DETECTION
                // Trigger shake next/shuffle only when phone is not face down
                if (currentCfg.shakeToSkipEnabled || currentCfg.shakeToShuffleEnabled) {
                    // While isFaceDown is true no shake is measured, though the baseline still
                    // updates below.
                    if (!isFaceDown) {
                        val dx = abs(x - lastX)
                        val dy = abs(y - lastY)
                        val dz = abs(z - lastZ)
                        // Sum of absolute changes since the previous sample: going from (0, 0,
                        // 9.8) to (4, 3, 7.8) gives 4 + 3 + 2 = 9, above the default 6.5.
                        val speed = dx + dy + dz

                        // Use sensitivity threshold
                        val threshold = currentCfg.shakeSensitivity.coerceAtLeast(3.5f)
                        // The floor means any sensitivity below 3.5 behaves as 3.5.
                        if (speed > threshold) {
                            // Count jolts that arrive within 500ms of each other
                            if ((now - lastShakeSampleTime) < 500) {
                                // Jolts more than 500 ms apart restart the count at 1.
                                shakeCount++
                            } else {
                                shakeCount = 1
                            }
                            lastShakeSampleTime = now

                            // Jolts at 0 ms and 300 ms reach a count of 2 and fire if over 750 ms
                            // have passed since the last fired shake; otherwise the count keeps
                            // growing until the cooldown ends.
                            if (shakeCount >= 2 && (now - lastShakeTime > 750)) {
                                lastShakeTime = now
                                shakeCount = 0
                                Log.d("PocketGestureManager", "Shake gesture triggered (speed: $speed, threshold: $threshold)")
                                triggerHaptic(90)
                                // With both shake options on, skipping wins; shuffle fires only
                                // when it is the sole shake option.
                                if (currentCfg.shakeToShuffleEnabled && !currentCfg.shakeToSkipEnabled) {
                                    onShuffle?.invoke()
                                } else {
                                    onSkipNext?.invoke()
                                }
                            }
                        }
                    }
                }

                // Runs for every sample after the baseline, whichever gestures are enabled, so the
                // next delta is always against the immediately preceding sample.
                lastX = x
                lastY = y
                lastZ = z
            }
        }
    }

    /**
     * Accuracy changes do not affect any threshold here.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // Not needed
    }

    /**
     * Execute haptic feedback
     */
    private fun triggerHaptic(durationMs: Long) {
        // Reads the current config on each call, so toggling haptics takes effect without
        // restarting listeners.
        if (!_config.value.hapticFeedbackEnabled) return

        try {
            // From API level S the vibrator comes from VibratorManager; older levels use the
            // deprecated VIBRATOR_SERVICE lookup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibrationManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                val vibrator = vibrationManager?.defaultVibrator
                vibrator?.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                vibrator?.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
            }
        } catch (e: Exception) {
            // A vibration failure is only logged, so the gesture callback that follows still runs.
            e.printStackTrace()
        }
    }
}
