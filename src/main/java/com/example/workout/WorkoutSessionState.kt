/*
 * Holds an immutable snapshot of one workout session's pace, cadence, target and running totals.
 */
package com.example.workout

/**
 * Defaults describe an idle session with zero totals and a target of 130.
 */
data class WorkoutSessionState(
    val isActive: Boolean = false,
    val preset: WorkoutPacePreset = WorkoutPacePreset.JOGGING,
    val currentCadenceSpm: Int = 0,
    val targetBpm: Int = 130,
    val totalSteps: Int = 0,
    val durationSeconds: Long = 0L,
    val caloriesBurned: Double = 0.0
)
