/*
 * Builds a project's detail view from a component's measures and an optional quality-gate status.
 * `from` indexes the measures by metric key once. It then reads overall values, new-code values
 * and ratings through small local lookups. Separately, it reduces the gate status to a pass flag
 * plus the conditions that failed.
 */
package com.drabetix.domain.project

import com.drabetix.data.sonar.dto.ComponentDto
import com.drabetix.data.sonar.dto.ProjectStatusDto
import com.drabetix.ui.theme.Rating

data class ProjectDetail(
    val name: String,
    val overall: OverallMeasures,
    val newCode: NewCodeMeasures,
    val qualityGate: QualityGateView,
) {
    companion object {
        /**
         * Contains every metric key that `from` reads, plus `alert_status`; `from` itself never
         * consults this list.
         */
        val METRIC_KEYS = listOf(
            "alert_status",
            "ncloc",
            "security_rating",
            "vulnerabilities",
            "reliability_rating",
            "bugs",
            "sqale_rating",
            "code_smells",
            "security_hotspots",
            "security_review_rating",
            "accepted_issues",
            "coverage",
            "duplicated_lines_density",
            "new_violations",
            "new_accepted_issues",
            "new_coverage",
            "new_duplicated_lines_density",
            "new_security_hotspots",
            "new_lines",
        )

        fun from(component: ComponentDto, status: ProjectStatusDto?): ProjectDetail {
            // If a metric repeats, `associateBy` keeps the last measure. Null measures give an
            // empty map, so every `value` and `period` lookup returns null.
            val byKey = component.measures.orEmpty().associateBy { it.metric }
            fun value(key: String) = byKey[key]?.value
            // New-code metrics prefer the period value and fall back to the plain value.
            fun period(key: String) = byKey[key]?.period?.value ?: byKey[key]?.value
            // A non-numeric value becomes null before it reaches `fromScore`, while "2.0" is
            // passed on as 2.0.
            fun rating(key: String): Rating? = Rating.fromScore(value(key)?.toDoubleOrNull())

            // `OverallMeasures` and `NewCodeMeasures` receive their arguments by position, so this
            // order must match their constructors.
            val overall = OverallMeasures(
                rating("security_rating"),
                value("vulnerabilities"),
                rating("reliability_rating"),
                value("bugs"),
                rating("sqale_rating"),
                value("code_smells"),
                value("accepted_issues"),
                value("coverage"),
                value("duplicated_lines_density"),
                value("security_hotspots"),
                rating("security_review_rating"),
                value("ncloc"),
            )
            val newCode = NewCodeMeasures(
                period("new_violations"),
                period("new_accepted_issues"),
                period("new_coverage"),
                period("new_duplicated_lines_density"),
                period("new_security_hotspots"),
                period("new_lines"),
            )
            // With no status, `passed` is null and `failedConditions` is empty. Otherwise only
            // conditions whose status is ERROR, in any letter case, are kept, so OK or WARN
            // conditions are dropped.
            val qg = QualityGateView(
                passed = status?.status?.equals("OK", ignoreCase = true),
                failedConditions = status?.conditions.orEmpty()
                    .filter { it.status.equals("ERROR", ignoreCase = true) }
                    .map {
                        ConditionView(
                            it.metricKey,
                            it.actualValue,
                            it.comparator,
                            it.errorThreshold,
                        )
                    },
            )
            // A missing component name falls back to the component key.
            return ProjectDetail(
                name = component.name ?: component.key,
                overall = overall,
                newCode = newCode,
                qualityGate = qg,
            )
        }
    }
}
