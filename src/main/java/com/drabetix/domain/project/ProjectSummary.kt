/*
 * Turns one component and its measures into a compact project summary. The measures are flattened
 * into a metric-to-value map. Raw values pass through as strings, and the three rating metrics are
 * parsed into `Rating` values. `METRIC_KEYS` lists exactly the eleven metrics that `from` reads.
 */
package com.drabetix.domain.project

import com.drabetix.data.sonar.dto.ComponentDto
import com.drabetix.ui.theme.Rating

data class ProjectSummary(
    val key: String,
    val name: String,
    val isPublic: Boolean,
    val qualityGatePassed: Boolean?,
    val securityRating: Rating?,
    val vulnerabilities: String?,
    val reliabilityRating: Rating?,
    val bugs: String?,
    val maintainabilityRating: Rating?,
    val codeSmells: String?,
    val coverage: String?,
    val duplications: String?,
    val hotspotsReviewed: String?,
    val ncloc: String?,
) {
    companion object {
        fun from(component: ComponentDto): ProjectSummary {
            // If a metric repeats, the last value wins. Null measures leave every raw string field
            // and the gate flag null.
            val byKey = component.measures.orEmpty().associate { it.metric to it.value }
            return ProjectSummary(
                key = component.key,
                name = component.name ?: component.key,
                isPublic = component.visibility == "public",
                qualityGatePassed = byKey["alert_status"]?.equals("OK", ignoreCase = true),
                securityRating = Rating.fromScore(byKey["security_rating"]?.toDoubleOrNull()),
                vulnerabilities = byKey["vulnerabilities"],
                reliabilityRating = Rating.fromScore(byKey["reliability_rating"]?.toDoubleOrNull()),
                bugs = byKey["bugs"],
                maintainabilityRating = Rating.fromScore(byKey["sqale_rating"]?.toDoubleOrNull()),
                codeSmells = byKey["code_smells"],
                coverage = byKey["coverage"],
                duplications = byKey["duplicated_lines_density"],
                hotspotsReviewed = byKey["security_hotspots_reviewed"],
                ncloc = byKey["ncloc"],
            )
        }

        /**
         * Matches the keys that `from` reads, one for one.
         */
        val METRIC_KEYS = listOf(
            "alert_status",
            "security_rating",
            "vulnerabilities",
            "reliability_rating",
            "bugs",
            "sqale_rating",
            "code_smells",
            "security_hotspots_reviewed",
            "coverage",
            "duplicated_lines_density",
            "ncloc",
        )
    }
}
