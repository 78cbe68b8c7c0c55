/*
 * Holds an optional index, string value and best-value flag for kotlinx.serialization decoding.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so JSON lacking a key still decodes.
 */
@Serializable
data class MeasurePeriodDto(
    val index: Int? = null,
    val value: String? = null,
    val bestValue: Boolean? = null,
)
