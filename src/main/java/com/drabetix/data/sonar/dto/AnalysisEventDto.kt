/*
 * Serializable analysis event; every field may be absent, defaulting to null.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

@Serializable
data class AnalysisEventDto(
    val key: String? = null,
    val category: String? = null,
    val name: String? = null,
)
