package com.example.ui

import android.content.Context
import android.widget.Toast
import com.example.ui.theme.AppThemeOption
import com.example.ui.theme.ThemeManager

/**
 * Applies the selected theme and shows a toast confirming its activation.
 *
 * The effects of this action are:
 * 1. Updates the [ThemeManager] state with the selected theme.
 * 2. Triggers a toast notification informing the user.
 *
 * [run] executes the functional effects of this class.
 *
 * @param themeManager The theme manager to update the current theme.
 * @param themeOption The theme to apply.
 * @param context The context to display the toast.
 */
internal class ApplyThemeAction(
    private val themeManager: ThemeManager,
    private val themeOption: AppThemeOption,
    private val context: Context,
) {
    fun run() {
        themeManager.setTheme(themeOption)
        Toast.makeText(
            context,
            "Tema ${themeOption.displayName} aplicado!",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
