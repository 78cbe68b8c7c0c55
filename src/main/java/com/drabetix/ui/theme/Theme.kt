/*
 * Wraps composable content in MaterialTheme with brand colors and drabetixTypography, picking the
 * dark or light scheme from a flag that defaults to the system setting.
 */
package com.drabetix.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Unset roles such as background keep the Material 3 light defaults.
 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = BrandColors.DeepBlue,
    onPrimary = BrandColors.White,
    secondary = BrandColors.MidBlue,
    tertiary = BrandColors.LightBlue,
)

/**
 * Dark mode makes the lightest blue primary, with the dark text blue on it for contrast.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary = BrandColors.LightBlue,
    onPrimary = BrandColors.DarkTextBlue,
    secondary = BrandColors.MidBlue,
    tertiary = BrandColors.DeepBlue,
)

@Composable
fun DrabetixTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = drabetixTypography,
        content = content,
    )
}
