package com.drabetix.ui.theme

import androidx.compose.ui.graphics.Color

// Brand palette used by the light and dark color schemes.
object BrandColors {
    /**
     * Fully opaque; primary in the light scheme, tertiary in the dark scheme.
     */
    val DeepBlue = Color(0xFF2B6B96)
    val MidBlue = Color(0xFF3E86B8)
    val LightBlue = Color(0xFF52A1D5)

    /**
     * Dark-scheme onPrimary, drawn over LightBlue.
     */
    val DarkTextBlue = Color(0xFF0B2D5C)
    val White = Color(0xFFFFFFFF)
}
