/*
 * Stores the selected theme and the dynamic-color switch in private SharedPreferences and exposes
 * both as StateFlows for the UI. getInstance lazily makes one shared instance. setTheme and
 * setDynamicColor keep the two values in step: choosing DYNAMIC turns dynamic color on, and
 * turning it off while DYNAMIC is selected falls back to BLUE. Below API 31 dynamic color stays
 * false, whatever is stored.
 */
package com.example.ui.theme

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ThemeManager private constructor(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE)
    
    /**
     * Must come after prefs, since loadSavedTheme reads it during construction.
     */
    private val _currentTheme = MutableStateFlow(loadSavedTheme())
    val currentTheme: StateFlow<AppThemeOption> = _currentTheme.asStateFlow()
    
    private val _useDynamicColor = MutableStateFlow(prefs.getBoolean("use_dynamic_color", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
    val useDynamicColor: StateFlow<Boolean> = _useDynamicColor.asStateFlow()

    private fun loadSavedTheme(): AppThemeOption {
        val savedName = prefs.getString("selected_theme", AppThemeOption.BLUE.name) ?: AppThemeOption.BLUE.name
        return try {
            // valueOf throws for a stored name that matches no constant, so BLUE is used instead.
            AppThemeOption.valueOf(savedName)
        } catch (e: Exception) {
            AppThemeOption.BLUE
        }
    }

    fun setTheme(theme: AppThemeOption) {
        _currentTheme.value = theme
        prefs.edit().putString("selected_theme", theme.name).apply()
        if (theme == AppThemeOption.DYNAMIC) {
            setDynamicColor(true)
        } else if (_useDynamicColor.value) {
            setDynamicColor(false)
        }
    }

    fun setDynamicColor(enabled: Boolean) {
        val actualEnabled = enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        _useDynamicColor.value = actualEnabled
        prefs.edit().putBoolean("use_dynamic_color", actualEnabled).apply()
        if (actualEnabled) {
            _currentTheme.value = AppThemeOption.DYNAMIC
            prefs.edit().putString("selected_theme", AppThemeOption.DYNAMIC.name).apply()
        } else if (_currentTheme.value == AppThemeOption.DYNAMIC) {
            // If switching DYNAMIC off, fallback to a predefined theme
            setTheme(AppThemeOption.BLUE)
        }
    }

    companion object {
        @Volatile
        private var instance: ThemeManager? = null

        fun getInstance(context: Context): ThemeManager {
            // Checked again inside the lock so two racing threads never build two instances.
            return instance ?: synchronized(this) {
                instance ?: ThemeManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
