/*
 * Serializable favorite entry: key is required, while an absent name or qualifier becomes null.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteDto(
    val key: String,
    val name: String? = null,
    val qualifier: String? = null,
)
