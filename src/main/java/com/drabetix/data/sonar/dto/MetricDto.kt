/*
 * Describes one metric: only key is required, and each other field decodes as null when absent.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

@Serializable
data class MetricDto(
    val key: String,
    val name: String? = null,
    val type: String? = null,
    val domain: String? = null,
    val higherValuesAreBetter: Boolean? = null
)
