package com.drabetix.ui.theme

import androidx.compose.ui.graphics.Color

// Quality gate status colors (green pass / red fail).
object QualityGateColors {
    /**
     * Same values as Rating.A and Rating.E, so gates match badge colors.
     */
    val Passed = Color(0xFF00AA00)
    val Failed = Color(0xFFD4333F)
}
