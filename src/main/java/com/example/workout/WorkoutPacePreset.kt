/*
 * Defines the pace presets whose BPM ranges set a session's default target.
 */
package com.example.workout

enum class WorkoutPacePreset(val title: String, val bpmMin: Int, val bpmMax: Int, val description: String, val emoji: String) {
    WALKING("Caminhada", 90, 115, "Ritmo constante e suave", "🚶"),
    JOGGING("Trote / Cardio", 120, 140, "Treino aeróbico moderado", "🏃"),
    RUNNING("Corrida Rápida", 145, 165, "Alta cadência e ritmo acelerado", "⚡"),
    HIIT("HIIT / Sprint", 170, 195, "Pico de energia máxima", "🔥"),
    /**
     * Under AUTO_CADENCE the target follows cadence, so this range only seeds a starting target of
     * 135.
     */
    AUTO_CADENCE("Sincronia Automática", 100, 170, "Ajusta as músicas aos seus passos", "🎯")
}
