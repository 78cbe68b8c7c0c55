/*
 * Decodes a response carrying one required boolean, valid; a missing key fails decoding.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

@Serializable
data class ValidateDto(val valid: Boolean)
