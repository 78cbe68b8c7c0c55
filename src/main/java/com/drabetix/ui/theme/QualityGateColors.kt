package com.drabetix.ui.theme

// Quality gate status colors (green pass / red fail).
object QualityGateColors {
    /**
     * The colors of Rating.A and Rating.E, so gates match badge colors.
     */
    val Passed = Rating.A.color
    val Failed = Rating.E.color
}
