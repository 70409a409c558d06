/*
 * Measures ambient noise through the microphone and turns it into a playback volume between
 * user-set limits. Settings live in SharedPreferences and are mirrored in a StateFlow;
 * updateSettings writes both and starts or stops a background sampling coroutine. That coroutine
 * reads 16 kHz mono PCM, converts the RMS level to decibels, smooths it, and maps it onto the
 * volume range. It repeats every 800 ms and publishes each result to calculatedVolume and
 * onApplyVolume. getInstance hands out one shared instance.
 */
package com.example.audio

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.log10
import kotlin.math.sqrt

class AdaptiveVolumeManager private constructor(private val context: Context) {

    /**
     * Must be declared before _settings, whose initializer calls loadSettings and reads this.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("adaptive_volume_prefs", Context.MODE_PRIVATE)

    private val _settings = MutableStateFlow(loadSettings())
    val settings: StateFlow<AdaptiveVolumeSettings> = _settings.asStateFlow()

    /**
     * Placeholder readings until the first sample arrives; the loop's own smoothing starts from 45
     * dB and 0.7, not from these values.
     */
    private val _currentAmbientDb = MutableStateFlow(42f)
    val currentAmbientDb: StateFlow<Float> = _currentAmbientDb.asStateFlow()

    private val _calculatedVolume = MutableStateFlow(0.7f)
    val calculatedVolume: StateFlow<Float> = _calculatedVolume.asStateFlow()

    /**
     * Called on a Dispatchers.Default thread, once for each read that returns samples.
     */
    var onApplyVolume: ((Float) -> Unit)? = null

    private val scope = CoroutineScope(Dispatchers.Default)
    private var recordJob: Job? = null
    private var audioRecord: AudioRecord? = null

    /**
     * Defaults when nothing is stored: disabled, sensitivity 1.0, limits 0.25 to 0.95, smoothing
     * on.
     */
    private fun loadSettings(): AdaptiveVolumeSettings {
        return AdaptiveVolumeSettings(
            isEnabled = prefs.getBoolean("adaptive_vol_enabled", false),
            sensitivity = prefs.getFloat("adaptive_vol_sens", 1.0f),
            maxVolumeLimit = prefs.getFloat("adaptive_vol_max", 0.95f),
            minVolumeLimit = prefs.getFloat("adaptive_vol_min", 0.25f),
            smoothTransition = prefs.getBoolean("adaptive_vol_smooth", true)
        )
    }

    fun updateSettings(newSettings: AdaptiveVolumeSettings) {
        // Set before startSampling runs because the sampling loop keeps going only while
        // _settings.value.isEnabled is true.
        _settings.value = newSettings
        prefs.edit()
            .putBoolean("adaptive_vol_enabled", newSettings.isEnabled)
            .putFloat("adaptive_vol_sens", newSettings.sensitivity)
            .putFloat("adaptive_vol_max", newSettings.maxVolumeLimit)
            .putFloat("adaptive_vol_min", newSettings.minVolumeLimit)
            .putBoolean("adaptive_vol_smooth", newSettings.smoothTransition)
            .apply()

        if (newSettings.isEnabled) {
            startSampling()
        } else {
            stopSampling()
        }
    }

    fun toggleEnabled(enabled: Boolean) {
        val current = _settings.value
        updateSettings(current.copy(isEnabled = enabled))
    }

    fun hasRecordPermission(): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    fun startSampling() {
        // Returns without effect when a job is already running or RECORD_AUDIO isn't granted, so
        // enabling without the permission records nothing.
        if (recordJob?.isActive == true) return
        if (!hasRecordPermission()) return

        // ownRecord is the recorder this job owns, while audioRecord is the shared field
        // stopSampling uses. The field is cleared only if it still points to this job's recorder,
        // so a newer job's recorder is left alone.
        recordJob = scope.launch {
            var ownRecord: AudioRecord? = null
            try {
                val sampleRate = 16000
                val channelConfig = AudioFormat.CHANNEL_IN_MONO
                val audioFormat = AudioFormat.ENCODING_PCM_16BIT
                val minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
                // getMinBufferSize returns a negative code on error, which this floor also
                // replaces with 2048; the same count sizes the ShortArray below.
                val bufferSize = minBufferSize.coerceAtLeast(2048)

                @Suppress("MissingPermission")
                ownRecord = AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    sampleRate,
                    channelConfig,
                    audioFormat,
                    bufferSize
                )
                audioRecord = ownRecord

                // An uninitialized recorder is released and the job ends without reading anything.
                if (ownRecord?.state != AudioRecord.STATE_INITIALIZED) {
                    ownRecord?.release()
                    if (audioRecord === ownRecord) audioRecord = null
                    ownRecord = null
                    // The recorder is nulled before returning, so the finally block has nothing to
                    // stop.
                    return@launch
                }

                ownRecord?.startRecording()
                val buffer = ShortArray(bufferSize)
                var smoothedDb = 45f
                var smoothedVolume = 0.7f

                // Ends when the job is cancelled or the setting is switched off; delay is the
                // point where cancellation takes effect between reads.
                while (isActive && _settings.value.isEnabled) {
                    val readSize = ownRecord?.read(buffer, 0, buffer.size) ?: 0
                    if (readSize > 0) {
                        var sum = 0.0
                        for (i in 0 until readSize) {
                            // Each Short squared is an Int of at most 32768², which fits; the
                            // running total is a Double.
                            sum += buffer[i] * buffer[i]
                        }
                        // For example, an RMS amplitude of 1000 gives 20·log10(1000) = 60 dB.
                        val amplitude = sqrt(sum / readSize)
                        // Convert RMS amplitude to a dB value
                        val rawDb = if (amplitude > 1.0) {
                            (20 * log10(amplitude)).toFloat()
                        } else {
                            30f // Extremely quiet ambient baseline
                        }

                        // Clamp to the 30 dB - 95 dB range
                        val cleanedDb = rawDb.coerceIn(30f, 95f)

                        // Apply smoothing to ambient dB to avoid frantic volume flickering
                        smoothedDb = (smoothedDb * 0.7f) + (cleanedDb * 0.3f)
                        // Example: from 45 dB, a 60 dB reading gives 45·0.7 + 60·0.3 = 49.5 dB.
                        _currentAmbientDb.value = smoothedDb

                        val settings = _settings.value

                        // Linear Mapping Math: Normalizing noise scale from 35 dB (Quiet) to 85 dB (Very Loud)
                        val minDb = 35f
                        val maxDb = 85f
                        // 49.5 dB normalizes to (49.5 − 35) / 50 = 0.29; with sensitivity 1 and
                        // limits 0.25 to 0.95 the target is 0.25 + 0.70·0.29 ≈ 0.453.
                        val normalized = ((smoothedDb - minDb) / (maxDb - minDb)).coerceIn(0f, 1f)

                        // Scale with sensitivity multiplier
                        val scaledNorm = (normalized * settings.sensitivity).coerceIn(0f, 1f)

                        // Mapping to range of volume: between minVolumeLimit and maxVolumeLimit
                        val targetVolume = settings.minVolumeLimit + (settings.maxVolumeLimit - settings.minVolumeLimit) * scaledNorm

                        // Smooth transition
                        smoothedVolume = if (settings.smoothTransition) {
                            (smoothedVolume * 0.8f) + (targetVolume * 0.2f)
                        } else {
                            targetVolume
                        }

                        // With smoothing on and a previous value of 0.7, that target yields
                        // 0.7·0.8 + 0.453·0.2 ≈ 0.651.
                        _calculatedVolume.value = smoothedVolume
                        onApplyVolume?.invoke(smoothedVolume)
                    }
                    delay(800) // Update interval
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Stop and release errors are caught here so that the shared field is still
                // cleared afterwards.
                try {
                    ownRecord?.stop()
                    ownRecord?.release()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (audioRecord === ownRecord) audioRecord = null
            }
        }
    }

    fun stopSampling() {
        // Cancels the job and stops the shared recorder from the caller's thread; the job's
        // finally block then stops and releases its own recorder, catching any exception there.
        recordJob?.cancel()
        recordJob = null
        try {
            audioRecord?.stop()
            audioRecord?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        audioRecord = null
    }

    companion object {
        @Volatile private var instance: AdaptiveVolumeManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * only the application context is kept, so the caller's Context isn't held by the
         * singleton.
         */
        fun getInstance(context: Context): AdaptiveVolumeManager {
            return instance ?: synchronized(this) {
                instance ?: AdaptiveVolumeManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
