/*
 * Serializable page of analyses with its paging data; either field left out of the input falls
 * back to an empty default.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

@Serializable
data class ProjectAnalysesDto(
    val paging: PagingDto = PagingDto(),
    val analyses: List<AnalysisDto> = emptyList(),
)
