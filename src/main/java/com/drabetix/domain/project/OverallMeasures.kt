package com.drabetix.domain.project

import com.drabetix.ui.theme.Rating

/**
 * "Overall Code". Toutes les valeurs sont optionnelles.
 */
data class OverallMeasures(
    val securityRating: Rating?,
    val vulnerabilities: String?,
    val reliabilityRating: Rating?,
    val bugs: String?,
    val maintainabilityRating: Rating?,
    val codeSmells: String?,
    val acceptedIssues: String?,
    val coverage: String?,
    val duplications: String?,
    val securityHotspots: String?,
    val hotspotsRating: Rating?,
    val ncloc: String?,
)
