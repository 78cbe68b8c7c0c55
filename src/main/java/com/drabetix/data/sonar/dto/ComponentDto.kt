/*
 * Holds one component decoded by kotlinx.serialization, where key is the only field that must be
 * present.
 */
package com.drabetix.data.sonar.dto

import kotlinx.serialization.Serializable

/**
 * Absent optional fields decode to null instead of failing.
 */
@Serializable
data class ComponentDto(
    val key: String,
    val name: String? = null,
    val qualifier: String? = null,
    val visibility: String? = null,
    val lastAnalysisDate: String? = null,
    val languages: List<String>? = null,
    val measures: List<MeasureDto>? = null
)
