package com.drabetix.domain.project

/** Mesures "nouveau code". Toutes peuvent être absentes. */
data class NewCodeMeasures(
    val newViolations: String?,
    val newAcceptedIssues: String?,
    val newCoverage: String?,
    val newDuplications: String?,
    val newSecurityHotspots: String?,
    val newLines: String?,
)
