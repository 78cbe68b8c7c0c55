package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

/**
 * Defaults let a response without paging or components decode as an empty page.
 */
@Serializable
data class SearchProjectsDto(
    val paging: PagingDto = PagingDto(),
    val components: List<ComponentDto> = emptyList(),
)

/** api/components/search answers with the same paging + components shape. */
typealias ComponentSearchDto = SearchProjectsDto
