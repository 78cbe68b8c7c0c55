package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

/** Série temporelle d'une mesure. */
@Serializable
data class MeasureHistoryDto(
    val metric: String,
    val history: List<HistoryPointDto> = emptyList(),
)
