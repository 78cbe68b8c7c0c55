/*
 * Holds a gate outcome: a nullable pass flag and the conditions that failed.
 */
package com.drabetix.domain.project

data class QualityGateView(
    val passed: Boolean?,
    val failedConditions: List<ConditionView>,
)
