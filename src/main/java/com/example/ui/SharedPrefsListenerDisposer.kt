/*
 * Undoes a shared preferences listener registration when the owning Compose effect leaves
 * composition, by unregistering that same listener.
 */
package com.example.ui

internal class sharedPrefsListenerDisposer(
    private val sharedPref: android.content.SharedPreferences,
    private val listener: android.content.SharedPreferences.OnSharedPreferenceChangeListener
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        sharedPref.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
