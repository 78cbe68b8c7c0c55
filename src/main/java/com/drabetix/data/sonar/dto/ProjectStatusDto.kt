/*
 * Serializable status string plus its quality gate conditions; status must be present, while
 * absent conditions default to an empty list.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

@Serializable
data class ProjectStatusDto(
    val status: String,
    val conditions: List<QualityGateConditionDto> = emptyList(),
)
