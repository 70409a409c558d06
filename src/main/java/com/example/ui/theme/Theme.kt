/*
 * Builds the app's Material 3 color scheme and wraps content in MaterialTheme with it.
 * MyApplicationTheme uses the wallpaper-based dynamic scheme only when useDynamicColor is set on
 * API 31 or later; otherwise createThemeColorScheme builds a dark scheme from the AppThemeOption.
 */
package com.example.ui.theme

import android.content.Context
import android.os.Build
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Only primary and tertiary come from the option; every other role is a fixed dark constant shared
 * by all options.
 */
fun createThemeColorScheme(themeOption: AppThemeOption): ColorScheme {
    return darkColorScheme(
        primary = themeOption.primaryColor,
        onPrimary = SpotifyBlack,
        secondary = SpotifyTextSecondary,
        onSecondary = SpotifyTextPrimary,
        tertiary = themeOption.brightColor,
        onTertiary = SpotifyBlack,
        background = SpotifyBlack,
        onBackground = SpotifyTextPrimary,
        surface = SpotifyBlack,
        onSurface = SpotifyTextPrimary,
        surfaceVariant = SpotifyDarkGray,
        onSurfaceVariant = SpotifyTextSecondary
    )
}

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = true,
    themeOption: AppThemeOption = AppThemeOption.BLUE,
    useDynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val context: Context = LocalContext.current
    val colorScheme = when {
        // darkTheme is read only on this branch, and older devices ignore the dynamic request.
        useDynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        else -> createThemeColorScheme(themeOption)
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
