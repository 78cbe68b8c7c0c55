/*
 * Serializable holder for a metric list and total, defaulting to empty and zero when fields are
 * absent.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

@Serializable
data class MetricsSearchDto(
    val metrics: List<MetricDto> = emptyList(),
    val total: Int = 0,
)
