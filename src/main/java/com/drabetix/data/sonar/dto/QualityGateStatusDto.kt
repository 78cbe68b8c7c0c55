/*
 * Serializable wrapper whose single required field nests a ProjectStatusDto.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

@Serializable
data class QualityGateStatusDto(
    val projectStatus: ProjectStatusDto,
)
