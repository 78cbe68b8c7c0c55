/*
 * Token record whose login, name and token are required; the other three strings default to null
 * when absent.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserTokenDto(
    val login: String,
    val name: String,
    val token: String,
    val createdAt: String? = null,
    val expirationDate: String? = null,
    val type: String? = null,
)
