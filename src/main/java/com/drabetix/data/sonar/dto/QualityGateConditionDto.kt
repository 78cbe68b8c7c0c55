/*
 * Holds one serializable quality gate condition result; only status and metricKey are required,
 * and the other fields default to null when absent.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

@Serializable
data class QualityGateConditionDto(
    val status: String,
    val metricKey: String,
    val comparator: String? = null,
    val errorThreshold: String? = null,
    val actualValue: String? = null,
    val periodIndex: Int? = null,
)
