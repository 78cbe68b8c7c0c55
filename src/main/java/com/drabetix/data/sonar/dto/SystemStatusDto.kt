/*
 * Holds an optional id and version and a required status, decoded with kotlinx.serialization.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

/**
 * Only status has no default, so decoding fails when it is absent.
 */
@Serializable
data class SystemStatusDto(
    val id: String? = null,
    val version: String? = null,
    val status: String,
)
