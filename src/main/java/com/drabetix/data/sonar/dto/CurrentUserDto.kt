package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

/**
 * The logged-in user from api/users/current. Only login is required; absent fields decode as null.
 */
@Serializable
data class CurrentUserDto(
    val login: String,
    val name: String? = null,
    val email: String? = null,
    val active: Boolean? = null,
)
