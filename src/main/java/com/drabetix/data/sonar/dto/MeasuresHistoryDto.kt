/*
 * Pairs paging info with measure histories; either field missing from the input decodes to its
 * empty default.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

@Serializable
data class MeasuresHistoryDto(
    val paging: PagingDto = PagingDto(),
    val measures: List<MeasureHistoryDto> = emptyList()
)
