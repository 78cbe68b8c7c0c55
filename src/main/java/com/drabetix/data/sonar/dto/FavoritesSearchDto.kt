/*
 * Serializable favorites search result: absent fields default to PagingDto() and an empty list.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

@Serializable
data class FavoritesSearchDto(
    val paging: PagingDto = PagingDto(),
    val favorites: List<FavoriteDto> = emptyList(),
)
