package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

/** An analysis with its events. */
@Serializable
data class AnalysisDto(
    val key: String,
    val date: String,
    val projectVersion: String? = null,
    val events: List<AnalysisEventDto> = emptyList(),
)
