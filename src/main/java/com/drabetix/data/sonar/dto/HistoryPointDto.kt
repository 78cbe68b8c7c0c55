/*
 * Serializable date with optional value; an absent value field decodes as null.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

@Serializable
data class HistoryPointDto(
    val date: String,
    val value: String? = null,
)
