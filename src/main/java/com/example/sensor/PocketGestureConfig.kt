/*
 * Holds the on/off switches for each pocket gesture, whether haptic feedback plays, and the shake
 * threshold used by the gesture detector.
 */
package com.example.sensor

data class PocketGestureConfig(
    val waveToSkipEnabled: Boolean = false,
    val shakeToShuffleEnabled: Boolean = false,
    val shakeToSkipEnabled: Boolean = false,
    val flipToPauseEnabled: Boolean = false,
    val hapticFeedbackEnabled: Boolean = true,
    val shakeSensitivity: Float = 6.5f
) {
    /**
     * False when all four gestures are off; haptics and sensitivity alone do not count.
     */
    val anyGestureEnabled: Boolean
        get() = waveToSkipEnabled || shakeToShuffleEnabled || shakeToSkipEnabled || flipToPauseEnabled
}
