/*
 * Immutable adaptive-volume option set; defaults are disabled, limits 0.25 to 0.95, smoothing on.
 */
package com.example.audio

data class AdaptiveVolumeSettings(
    val isEnabled: Boolean = false,
    val sensitivity: Float = 1.0f,
    val maxVolumeLimit: Float = 0.95f,
    val minVolumeLimit: Float = 0.25f,
    val smoothTransition: Boolean = true
)
