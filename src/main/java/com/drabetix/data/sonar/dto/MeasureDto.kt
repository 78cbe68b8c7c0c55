/*
 * Serializable metric entry whose value, period and bestValue default to null when absent.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

@Serializable
data class MeasureDto(
    val metric: String,
    val value: String? = null,
    val period: MeasurePeriodDto? = null,
    val bestValue: Boolean? = null,
)
