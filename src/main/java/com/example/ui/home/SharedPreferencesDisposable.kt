package com.example.ui.home

import android.content.SharedPreferences

import androidx.compose.runtime.DisposableEffectResult

/**
 * Unregisters the preference listener when the effect leaves the composition.
 */
class SharedPreferencesDisposable(
    private val sharedPref: SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener
) : DisposableEffectResult {
    override fun dispose() {
        // Needs the same listener instance that was registered, otherwise that listener stays
        // attached.
        sharedPref.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
