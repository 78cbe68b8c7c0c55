/*
 * Serializable paging details where a missing page index becomes one and missing size and total
 * become zero.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

@Serializable
data class PagingDto(
    val pageIndex: Int = 1,
    val pageSize: Int = 0,
    val total: Int = 0,
)
