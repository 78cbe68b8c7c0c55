/*
 * Wraps one required ComponentDto under component, so decoding fails if it is absent.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

@Serializable
data class ComponentMeasuresDto(
    val component: ComponentDto
)
